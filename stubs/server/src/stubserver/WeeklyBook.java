/*
 * 服务器替身 (stand-in for the app's server): the weekly reports' data — each student's weekly
 * reports, the exercises done in each week (grouped under nodes, each with its knowledge point,
 * day and right/wrong result) and the topics of a report. Seeded from the "weeklies" key of
 * seed.json.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class WeeklyBook {

    /** 练习里的一个题目分组 (大题) */
    public static class Node {
        public int nodeId;
        public String nodeName;
    }

    /** 一周里做过的一道题 */
    public static class Exercise {
        public int itemExamId;
        public int nodeId;
        public int sequence;
        public int examType;
        /** 0: stem 是图片地址; 其他: stem 是 HTML */
        public int displayType;
        public String stem;
        /** 知识点 (NoteBook.knowledgePoints 里的 sysCategoryId) */
        public int kpId;
        /** 做题的日子 yyyy-MM-dd */
        public String date;
        public boolean right;
    }

    /** 周报里的一个专题 */
    public static class Topic {
        public int itemTopicId;
        public String topicName;
        public String topicContent;
    }

    /** 一期周报 */
    public static class Weekly {
        public int weeklyId;
        public String ownerUuid;
        public String weeklyTitle;
        public int volume;
        public String beginDatetime;
        public String endDatetime;
        public String createDatetime;
        public String coverUrl;
        public int readFlag;
        public List<Node> nodes = new ArrayList<Node>();
        public List<Exercise> exercises = new ArrayList<Exercise>();
        public List<Topic> topics = new ArrayList<Topic>();
    }

    public List<Weekly> weeklies = new ArrayList<Weekly>();

    public List<Weekly> weekliesOf(String uuid) {
        List<Weekly> list = new ArrayList<Weekly>();
        for (Weekly weekly : weeklies) {
            if (uuid.equals(weekly.ownerUuid)) {
                list.add(weekly);
            }
        }
        return list;
    }

    public Weekly weekly(String uuid, int weeklyId) {
        for (Weekly weekly : weekliesOf(uuid)) {
            if (weekly.weeklyId == weeklyId) {
                return weekly;
            }
        }
        return null;
    }

    public Topic topic(String uuid, int itemTopicId) {
        for (Weekly weekly : weekliesOf(uuid)) {
            for (Topic topic : weekly.topics) {
                if (topic.itemTopicId == itemTopicId) {
                    return topic;
                }
            }
        }
        return null;
    }
}
