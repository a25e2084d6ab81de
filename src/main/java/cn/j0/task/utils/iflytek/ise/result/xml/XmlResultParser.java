/*
 * Reads the total score from the evaluator's XML by streaming its start tags and remembering two
 * candidates. The first is the first total_score nested under rec_paper. The second is the first
 * total_score found anywhere else. The loop stops as soon as a rec_paper score is found, and that
 * score is preferred over the fallback. A parse or number error leaves total_score at 0, or at the
 * score gathered before the error.
 */
package cn.j0.task.utils.iflytek.ise.result.xml;

import android.text.TextUtils;
import android.util.Xml;

import cn.j0.task.utils.iflytek.ise.result.Result;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * 解析语音评测器（SpeechEvaluator）的 XML 结果，例如：
 * <pre>
 * &lt;xml_result&gt;
 *   &lt;read_sentence lan="en"&gt;
 *     &lt;rec_paper&gt;
 *       &lt;read_chapter content="apple" beg_pos="0" end_pos="60" word_count="1" total_score="4.5"/&gt;
 *     &lt;/rec_paper&gt;
 *   &lt;/read_sentence&gt;
 * &lt;/xml_result&gt;
 * </pre>
 * 试卷的总分取 rec_paper 里第一个带 total_score 的节点（read_chapter、read_sentence、read_word 等）；
 * rec_paper 里没有时取整个结果中第一个带 total_score 的节点。
 */
public class XmlResultParser {

    private static final String TAG_REC_PAPER = "rec_paper";
    private static final String ATTR_TOTAL_SCORE = "total_score";

    /**
     * @param xml 评测器的结果字符串
     * @return 解析出的结果；XML 为空、不完整或没有总分时 total_score 为 0
     */
    public Result parse(String xml) {
        Result result = new Result();
        if (TextUtils.isEmpty(xml)) {
            return result;
        }
        String paperScore = null;
        String firstScore = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int recPaperDepth = -1;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT && paperScore == null) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Only the first open rec_paper records its depth, and its own total_score
                    // attribute is not read. In the class example, rec_paper is at depth 3 and
                    // read_chapter at depth 4, so 4.5 becomes the paper score.
                    if (TAG_REC_PAPER.equals(parser.getName()) && recPaperDepth < 0) {
                        recPaperDepth = parser.getDepth();
                    } else {
                        String score = parser.getAttributeValue(null, ATTR_TOTAL_SCORE);
                        if (!TextUtils.isEmpty(score)) {
                            // A score outside any rec_paper, such as one on read_sentence before
                            // rec_paper opens, can only fill the fallback, and only the first such
                            // score is kept.
                            if (recPaperDepth > 0 && parser.getDepth() > recPaperDepth) {
                                paperScore = score;
                            } else if (firstScore == null) {
                                firstScore = score;
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG && TAG_REC_PAPER.equals(parser.getName())
                        && parser.getDepth() == recPaperDepth) {
                    // Closing the tracked rec_paper resets the depth, so a later rec_paper can be
                    // tracked again.
                    recPaperDepth = -1;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String score = paperScore != null ? paperScore : firstScore;
        if (score != null) {
            try {
                // The text is trimmed before parsing, so " 4.5 " gives 4.5. A non-numeric value
                // leaves the score at 0.
                result.total_score = Float.parseFloat(score.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
