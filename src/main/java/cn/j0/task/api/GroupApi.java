/*
 * Builds every request the client sends for groups, tasks, task comments, study materials, notes,
 * messages, points, shared lessons, weekly reviews and schedules. Each method copies its arguments
 * into a Map of string keys and values, using String.valueOf to turn numbers into text. It then
 * passes the map, a fixed endpoint and the caller's FastJsonCallback to one of the request helpers
 * inherited from BaseApi: getFastJsonRequest, postFastJsonRequest or postMultipartRequest. No
 * method returns a value, so replies reach the caller only through the callback. GroupApi declares
 * no state besides its single shared instance, so its calls are independent of one another and
 * need no particular order.
 */
package cn.j0.task.api;

import android.text.TextUtils;

import cn.j0.task.AppConstant;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.StringUtil;
import cn.j0.task.utils.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoint paths are written inline as full addresses, except in getCourses and getReplyList,
 * which read theirs from AppConstant. Several paths are shared: task/list.json by five methods,
 * class/getclasses.json by two, notes/getnotesinfo.json by three, task/submitcomments.html by
 * three and task/submittask.json by three. Methods on a shared path differ only in the keys and
 * fixed values they put in the map.
 */
public class GroupApi extends BaseApi {
    /**
     * Created eagerly when the class is initialized, so getInstance never returns null and every
     * caller shares this one object.
     */
    private static final GroupApi _groupApi = new GroupApi();

    /**
     * Private, so _groupApi stays the only instance and callers must go through getInstance.
     */
    private GroupApi() {
    }

    public static GroupApi getInstance() {
        return _groupApi;
    }

    //创建小组
    public void createGroup(String groupName, String uuid, String grade, String subject, FastJsonCallback callback) {
        // desp is always sent as an empty string because this method takes no description. grade
        // and subject pass through unchanged as grade_id and subject_id.
        Map<String, String> params = new HashMap<>();
        params.put("class_name", groupName);
        params.put("desp", "");
        params.put("grade_id", grade);
        params.put("subject_id", subject);
        params.put("uuid", uuid);

        postFastJsonRequest("http://api.example/app/task/createclass.html", callback, params);
    }

    //根据组号加入小组
    public void joinGroup(String groupCode, String uuid, FastJsonCallback callback) {
        // groupCode goes out under class_id, the same key that quitGroup, closeGroup and
        // getGroupInfo fill with a group id.
        Map<String, String> params = new HashMap<>();
        params.put("class_id", groupCode);
        params.put("uuid", uuid);
        postFastJsonRequest("http://api.example/app/class/joinclass.html", callback, params);
    }

    /**
     * 退出小组
     *
     * @param uuid     用户的uuid
     * @param groupId  群组id
     * @param callback 回调
     */
    public void quitGroup(String uuid, String groupId, FastJsonCallback callback) {
        // Sends the same two keys as joinGroup, but through getFastJsonRequest to an api2 path.
        // quitMember instead posts an extra student_id to a different quitclass endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("class_id", groupId);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/class/quitclass.json", callback, params);
    }

    //根据组编号解散小组
    public void closeGroup(String groupId, int status, String uuid, FastJsonCallback callback) {
        // status is sent as its decimal text, so 0 becomes "0". Nothing here limits its range; the
        // caller chooses the value.
        Map<String, String> params = new HashMap<>();
        params.put("class_id", groupId);
        params.put("status", String.valueOf(status));
        params.put("uuid", uuid);
        postFastJsonRequest("http://api.example/app/task/updateclassstatus.html", callback, params);
    }

    //根据uuid获取小组列表
    public void getGroups(String uuid, FastJsonCallback callback) {
        // Same endpoint as getUnusedGroups. The only difference is that this call sends no status
        // key.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/app/class/getclasses.json", callback, params);
    }

    //获取废弃的小组列表
    public void getUnusedGroups(String uuid, FastJsonCallback callback) {
        // status is fixed at "0". That fixed value is the only thing separating this request from
        // getGroups.
        Map<String, String> params = new HashMap<>();
        params.put("status", "0");
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/app/class/getclasses.json", callback, params);
    }

    //创建小组任务
    public void createTask(String classid, int score, String desc, String comment, String completeTime, int taskType, String submitTime, int tasktype, String title, String uuid, FastJsonCallback callback) {
        // Capacity 10 is only a sizing hint for the ten possible keys; the map grows if needed.
        // Three fields are optional. For example, score 0, a null completeTime and a non-empty
        // submitTime leave out score and taskFinishDatetime. That map then holds eight keys:
        // classId, taskContent, taskDesc, taskStatus, taskSubmitDatetime, tasktype, title and
        // uuid.
        Map<String, String> params = new HashMap<>(10);
        params.put("classId", classid);
        // A zero or negative score leaves the key out entirely rather than sending "0" or a
        // negative number.
        if (score > 0) {
            params.put("score", String.valueOf(score));
        }
        // desc fills taskContent and comment fills taskDesc, so the parameter names do not match
        // the key names one to one.
        params.put("taskContent", desc);
        params.put("taskDesc", comment);
        // TextUtils.isEmpty is true for null or "", so either of those leaves out the finish time.
        // A string of spaces is still sent.
        if (!TextUtils.isEmpty(completeTime)) {
            params.put("taskFinishDatetime", completeTime);
        }
        // The taskType parameter is sent as taskStatus, while the separate tasktype parameter
        // fills the tasktype key below. The two ints differ only in letter case, so their
        // positions in the argument list decide which key each fills.
        params.put("taskStatus", String.valueOf(taskType));
        if (!TextUtils.isEmpty(submitTime)) {
            params.put("taskSubmitDatetime", submitTime);
        }
        params.put("tasktype", String.valueOf(tasktype));
        params.put("title", title);
        params.put("uuid", uuid);
        postFastJsonRequest("http://api.example/app/task/create.json", callback, params);
    }

    //获取班长创建的小组任务列表
    public void getCreatorGroupTasks(String uuid, String groupId, int page, FastJsonCallback callback) {
        // Four methods send this same key set to task/list.json and differ only in the values.
        // This one sends commit_status_filter "0", an empty task_type_filter and the caller's
        // page. getGroupWrongTasks keeps the commit filter but fixes page "0" and type "RWLX_004".
        // The two member variants switch the commit filter to "1" and "2".
        Map<String, String> params = new HashMap<>();
        params.put("class_id", groupId);
        params.put("commit_status_filter", "0");
        params.put("page", String.valueOf(page));
        params.put("task_status_filter", "3");
        // An empty string is sent rather than omitting the key, so the parameter is present but
        // blank.
        params.put("task_type_filter", "");
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/app/task/list.json", callback, params);
    }

    //获取小组的未发布任务列表
    public void getGroupWrongTasks(String groupId, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("class_id", groupId);
        params.put("commit_status_filter", "0");
        // Page is fixed at "0", so callers of this method cannot request any other page.
        params.put("page", "0");
        params.put("task_status_filter", "3");
        params.put("task_type_filter", "RWLX_004");
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/app/task/list.json", callback, params);
    }

    //获取成员的正在进行中的任务列表
    public void getMemberDoingGroupTasks(String uuid, String groupId, int page, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("class_id", groupId);
        // Differs from getCreatorGroupTasks only in commit_status_filter "1".
        params.put("commit_status_filter", "1");
        params.put("page", String.valueOf(page));
        params.put("task_status_filter", "3");
        params.put("task_type_filter", "");
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/app/task/list.json", callback, params);
    }

    //获取成员已经完成的任务列表
    public void getMemberFinishedGroupTasks(String uuid, String groupId, int page, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("class_id", groupId);
        // Differs from getMemberDoingGroupTasks only in commit_status_filter "2".
        params.put("commit_status_filter", "2");
        params.put("page", String.valueOf(page));
        params.put("task_status_filter", "3");
        params.put("task_type_filter", "");
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/app/task/list.json", callback, params);
    }

    /**
     * Shares task/list.json with the filtered list calls but sends none of their keys. There is no
     * class_id and no filters, the page goes under pageNum instead of page, and orderAssignTime is
     * fixed to "desc".
     */
    public void getAllGroupTasks(int currentPage, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(currentPage));
        params.put("orderAssignTime", "desc");
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/app/task/list.json", callback, params);
    }

    //获取小组详情
    public void getGroupInfo(String uuid, String groupId, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("class_id", groupId);
        getFastJsonRequest("http://api.example/app/task/getclassinfo.html", callback, params);
    }

    //删除任务
    public void deleteTask(String uuid, int taskId, String groupId, FastJsonCallback callback) {
        // Builds its map through the RequestParams fluent builder: create(), chained put calls,
        // then get() to obtain the Map handed to postFastJsonRequest. The keys taskid and classid
        // have no underscore, unlike class_id in most group calls.
        Map<String, String> params = RequestParams.create()
                .put("uuid", uuid)
                .put("taskid", String.valueOf(taskId))
                .put("classid", groupId)
                .get();
        postFastJsonRequest("http://api.example/app/task/deletetask.html", callback, params);
    }

    /**
     * Text fields travel in params and each picture path becomes a File part. uuid is appended to
     * the URL query instead of the form fields. The docs and micro_courses values are whatever
     * AppUtil.getIdsString returns for each list.
     */
    public void submitTask(String uuid, String taskId, String readData, String content, List<String> pics, List<Integer> docList, List<Integer> microList, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("taskid", String.valueOf(taskId));
        params.put("readdata", readData);
        // A null content is replaced by "", so textcontent is always present with a non-null
        // value.
        params.put("textcontent", content == null ? "" : content);
        params.put("docs", AppUtil.getIdsString(docList));
        params.put("micro_courses", AppUtil.getIdsString(microList));

        Map<String, File> fileParams = new HashMap<>();
        // A null or empty pics list gives an empty file map, so the upload then carries only text
        // fields. Parts are numbered from one in list order: three paths become attachment1,
        // attachment2 and attachment3.
        if (pics != null && !pics.isEmpty()) {
            for (int i = 0; i < pics.size(); i++) {
                // new File only wraps the path string; nothing here checks that the file exists
                // before the request is handed off.
                fileParams.put("attachment" + (i + 1), new File(pics.get(i)));
            }
        }

        // uuid is joined to the address by plain string concatenation, with no encoding step in
        // this method.
        postMultipartRequest("http://api.example/app/task/submittask.json?uuid=" + uuid, fileParams, callback, params);
    }

    //获取任务详情
    public void getTaskDetail(String taskId, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/app/task/detail.json", callback, params);
    }

    /**
     * uid goes out as studentId, while uuid is sent separately under its own key, so the two
     * identify different roles in the request.
     */
    public void getCommitStuResult(String uid, String taskId, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("studentId", uid);
        params.put("taskId", taskId);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/app/task/result/commit/student.json", callback, params);
    }

    //获取任务评论
    public void getTaskComments(String uuid, String taskId, String groupId, String lastOffsetId, FastJsonCallback callback) {
        // All four values are put as given. HashMap accepts null values, so a null lastOffsetId
        // still appears in the map passed to getFastJsonRequest.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("taskid", taskId);
        params.put("classid", groupId);
        params.put("last_offset_id", lastOffsetId);
        getFastJsonRequest("http://api.example/app/task/getcomments.html", callback, params);
    }

    //提交任务评论
    public void submitTaskComments(String uuid, int taskId, String classId, String content, List<String> pics, FastJsonCallback callback) {
        // Follows the same multipart pattern as submitTask: uuid rides in the URL and pictures
        // become attachment1, attachment2 and so on, in list order. content is put as given, with
        // no null substitution, unlike textcontent in submitTask.
        Map<String, String> params = new HashMap<>();
        params.put("taskid", String.valueOf(taskId));
        params.put("classid", classId);
        params.put("content", content);

        Map<String, File> fileParams = new HashMap<>();
        if (pics != null && !pics.isEmpty()) {
            for (int i = 0; i < pics.size(); i++) {
                fileParams.put("attachment" + (i + 1), new File(pics.get(i)));
            }
        }
        postMultipartRequest("http://api.example/app/task/submitcomments.html?uuid=" + uuid, fileParams, callback, params);
    }

    //任务评论图片上传
    public void submitImageTaskComments(String uuid, int taskId, String classId, File image, FastJsonCallback callback) {
        // Posts to the same comments endpoint as submitTaskComments, with content forced to "". It
        // sends one file under the key image instead of numbered attachment keys, and image is put
        // in the map exactly as passed.
        Map<String, String> params = new HashMap<>();
        params.put("taskid", String.valueOf(taskId));
        params.put("classid", classId);
        params.put("content", "");
        Map<String, File> fileParams = new HashMap<>();
        fileParams.put("image", image);
        postMultipartRequest("http://api.example/app/task/submitcomments.html?uuid=" + uuid, fileParams, callback, params);
    }

    //获取我的资料列表
    public void getWorkbooks(String uuid, int type, FastJsonCallback callback) {
        // Capacity 2 matches the two keys put below; it is only a sizing hint.
        Map<String, String> params = new HashMap<>(2);
        params.put("type", String.valueOf(type));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/app/resource/getworkbooks.json", callback, params);
    }

    //获取教材列表（type：1 单词，2 课文）
    public void getCourses(String uuid, int type, FastJsonCallback callback) {
        // The endpoint comes from AppConstant.URL_GET_COURSES rather than an inline address, so
        // changing that constant moves this call.
        Map<String, String> params = new HashMap<>(2);
        params.put("type", String.valueOf(type));
        params.put("uuid", uuid);
        getFastJsonRequest(AppConstant.URL_GET_COURSES, callback, params);
    }

    //获取我的资料某个单元的单词
    public void getWordList(String uuid, String workbookId, String refId, FastJsonCallback callback) {
        // categoryId is added only when refId is non-empty. With a null or "" refId, the request
        // carries just uuid and workbookId.
        Map<String, String> params = new HashMap<>(3);
        if (!TextUtils.isEmpty(refId)) {
            params.put("categoryId", refId);
        }
        params.put("uuid", uuid);
        params.put("workbookId", workbookId);
        getFastJsonRequest("http://api.example/app/resource/getwordlist.json", callback, params);
    }

    //获取我的资料某个单元的测试内容
    public void getReadList(String uuid, String workbookId, String refId, FastJsonCallback callback) {
        // Same optional categoryId rule as getWordList, but sent to gettextlist.json.
        Map<String, String> params = new HashMap<>(3);
        params.put("uuid", uuid);
        params.put("workbookId", workbookId);
        if (!TextUtils.isEmpty(refId)) {
            params.put("categoryId", refId);
        }
        getFastJsonRequest("http://api.example/app/resource/gettextlist.json", callback, params);
    }

    //获取某一微课的单词列表
    public void getWordListDetail(String uuid, int microId, FastJsonCallback callback) {
        // Builds the query string with RequestParams.getUrlParams() and appends it to the path,
        // then calls the two-argument getFastJsonRequest with no params map. The overload taking
        // (int, String, callback) hits the same path but posts taskid instead of courseid.
        String url = "http://api.example/app/task/getwordlistdetail.html" + RequestParams.create().put("uuid", uuid).put("courseid", String.valueOf(microId)).getUrlParams();
        getFastJsonRequest(url, callback);
    }

    //检查中心的检查结果获取
    public void getCheckResult(String taskId, String uuid, FastJsonCallback callback) {
        // Uses a literal check.json path with taskId and uuid only. getReplyList instead reads its
        // endpoint from AppConstant.URL_GET_CHECK_RESULT and also sends classId.
        Map<String, String> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("uuid", uuid);

        getFastJsonRequest("http://api.example/app/task/result/check.json", callback, params);
    }

    //作业的提交情况（已提交 checked、未提交 uncheck）
    public void getReplyList(int classId, int taskId, String uuid, FastJsonCallback callback) {
        // classId and taskId arrive as ints and are sent as decimal text; for example, classId 12
        // becomes "12".
        Map<String, String> params = new HashMap<>();
        params.put("classId", String.valueOf(classId));
        params.put("taskId", String.valueOf(taskId));
        params.put("uuid", uuid);
        getFastJsonRequest(AppConstant.URL_GET_CHECK_RESULT, callback, params);
    }

    //班主任回复获取
    public void getFeedback(String groupId, String replyUserId, int taskId, String uuid, FastJsonCallback callback) {
        // replyUserId fills reply_uuid, separate from the caller's own uuid. The int taskId goes
        // out under lower-case taskid.
        Map<String, String> params = new HashMap<>();
        params.put("class_id", groupId);
        params.put("reply_uuid", replyUserId);
        params.put("taskid", String.valueOf(taskId));
        params.put("uuid", uuid);

        getFastJsonRequest("http://api.example/app/task/getfeedback.html", callback, params);
    }

    //获取当前用户的提交内容
    public void getMyWork(String groupId, String taskId, String uuid, FastJsonCallback callback) {
        // taskId is already a String, so String.valueOf passes it through unchanged. For a null
        // taskId, the String.valueOf(Object) overload yields the text "null".
        Map<String, String> params = new HashMap<>();
        params.put("class_id", groupId);
        params.put("taskid", String.valueOf(taskId));
        params.put("uuid", uuid);

        getFastJsonRequest("http://api.example/app/task/getmywork.html", callback, params);
    }

    //发送班主任回复
    public void commitFeedBack(String taskId, String userId, String content, String uuid, FastJsonCallback callback) {
        // Uses the camel-case keys taskId and studentId, unlike the lower-case taskid and
        // reply_uuid in getFeedback. Capacity 4 matches the four keys.
        Map<String, String> params = new HashMap<>(4);
        params.put("taskId", taskId);
        params.put("studentId", userId);
        params.put("comment", content);
        params.put("uuid", uuid);

        postFastJsonRequest("http://api.example/app/task/sendcomment.json", callback, params);
    }

    //获取组成员资料
    public void getGroupAttachments(String groupId, int parentId, int itemType, String uuid, FastJsonCallback callback) {
        // parentId is sent as dir_id and itemType as item_type, both as decimal text.
        Map<String, String> params = new HashMap<>();
        params.put("class_id", groupId);
        params.put("dir_id", String.valueOf(parentId));
        params.put("item_type", String.valueOf(itemType));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/app/task/groupattachments.html", callback, params);
    }

    //关闭任务（taskStatus 2）或重新开始（taskStatus 1）
    public void updateTaskStatus(int groupId, int taskId, int taskStatus, String uuid, FastJsonCallback callback) {
        // taskStatus is not checked here, so any int reaches the server as its decimal text.
        Map<String, String> params = new HashMap<>();
        params.put("classid", String.valueOf(groupId));
        params.put("taskid", String.valueOf(taskId));
        params.put("taskstatus", String.valueOf(taskStatus));
        params.put("uuid", uuid);
        postFastJsonRequest("http://api.example/app/task/updatetaskstatus.html", callback, params);
    }

    public void submitRating(String groupId, int isLike, int taskId, String userId, String uuid, FastJsonCallback callback) {
        // isLike is an int sent as its decimal text under like. userId fills to_uuid, distinct
        // from the uuid key.
        Map<String, String> params = new HashMap<>();
        params.put("class_id", groupId);
        params.put("like", String.valueOf(isLike));
        params.put("taskid", String.valueOf(taskId));
        params.put("to_uuid", userId);
        params.put("uuid", uuid);
        postFastJsonRequest("http://api.example/app/task/submitrating.html", callback, params);
    }


    /**
     * Overloads the method above; Java picks this one when the first argument is an int. It posts
     * a params map rather than building a query string, and sends taskid where the other overload
     * sends courseid.
     */
    public void getWordListDetail(int taskId, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("taskid", String.valueOf(taskId));
        params.put("uuid", uuid);
        postFastJsonRequest("http://api.example/app/task/getwordlistdetail.html", callback, params);
    }

    public void getNoteMicCourse(int examId, String uuid, FastJsonCallback callback) {
        // Uses an api4 path, like getAnswers and voteAnswer, rather than the api2 or app paths
        // used by most other calls.
        Map<String, String> params = new HashMap<>();
        params.put("examid", String.valueOf(examId));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api4/ctb/viewmicrocourse.json", callback, params);
    }

    /**
     * 获取各个笔记来源的笔记数量
     */
    public void getStatByNotesource(String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/notes/getstatbynotesource.json", callback, params);
    }

    /**
     * 老师批注的详情
     */
    public void getGetNoteDetail(int itemExamId, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("itemExamId", String.valueOf(itemExamId));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/notes/getnotedetail.json", callback, params);
    }

    /**
     * 获得论坛回答列表
     */
    public void getAnswers(int examId, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("examid", String.valueOf(examId));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api4/ctb/getanswers.json", callback, params);
    }

    /**
     * 论坛点赞
     */
    public void voteAnswer(int answerId, int vote, String uuid, FastJsonCallback callback) {
        // vote is sent as given; nothing here limits it to particular values. The request goes
        // through postFastJsonRequest, while getAnswers on the same api4 area uses
        // getFastJsonRequest.
        Map<String, String> params = new HashMap<>();
        params.put("answerid", String.valueOf(answerId));
        params.put("uuid", uuid);
        params.put("vote", String.valueOf(vote));
        postFastJsonRequest("http://api.example/api4/ctb/voteanswer.json", callback, params);
    }

    /**
     * @param groupId   小组id
     * @param studentId 被移出的成员id
     * @param uuid      当前登录用户的uuid
     * @param callback  回调
     */
    public void quitMember(String groupId, String studentId, String uuid, FastJsonCallback callback) {
        // Posts to app/task/quitclass.html with an extra student_id key. quitGroup uses an api2
        // quitclass.json path without that key.
        Map<String, String> params = new HashMap<>();
        params.put("class_id", groupId);
        params.put("student_id", studentId);
        params.put("uuid", uuid);
        postFastJsonRequest("http://api.example/app/task/quitclass.html", callback, params);
    }

    /**
     * 获取笔记信息
     *
     * @param uuid     获取用户的名下的所有笔记
     * @param callback 回调
     */
    public void getNotesInfo(String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Sends uuid alone. getGroupNotes and getTaskNotes use this same path with extra keys.
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/notes/getnotesinfo.json", callback, params);
    }

    /**
     * @param examTags   标签Id;多个以,隔开
     * @param itemExamId 笔记题目id
     * @param uuid       用户的uuid
     * @param callback   回调
     */
    public void updateExamTags(String examTags, int itemExamId, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The tag list reaches the server exactly as the caller formatted it; no joining or
        // trimming happens here. The update goes through getFastJsonRequest.
        params.put("examTags", examTags);
        params.put("itemExamId", String.valueOf(itemExamId));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/notes/updateexamtags.json", callback, params);
    }

    /**
     * @param isSysReasonEnter 为true时不按来源或标签筛选
     * @param isExamFrom       id为来源id(true)或标签id(false)
     * @param id               来源id或标签id
     * @param examType         type
     * @param masterFlag       掌握状态
     * @param page             页
     * @param sysReasonId      错因id
     * @param uuid             用户的uuid
     * @param callback         回调
     */
    public void getNoteList(boolean isSysReasonEnter, boolean isExamFrom, String id, int examType, int masterFlag, int page, String sysReasonId, String uuid, FastJsonCallback callback) {
        // Worked cases. If isSysReasonEnter is true, only masterFlag, page, uuid and, when
        // present, sysReasonId are sent. If it is false and isExamFrom is true, examFromId=id and
        // examType are added. If it is false and isExamFrom is false, examTagId=id and examType
        // are added instead. So isExamFrom, id and examType are ignored whenever isSysReasonEnter
        // is true.
        Map<String, String> params = new HashMap<>();
        if (!isSysReasonEnter) {
            if (isExamFrom) {
                params.put("examFromId", id);
            } else {
                params.put("examTagId", id);
            }
            params.put("examType", String.valueOf(examType));
        }
        params.put("masterFlag", String.valueOf(masterFlag));
        params.put("page", String.valueOf(page));
        // sysReasonId is left out when StringUtil.isEmpty reports it empty, independently of the
        // branch above.
        if (!StringUtil.isEmpty(sysReasonId)) {
            params.put("sysReasonId", sysReasonId);
        }
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/notes/getnotelist.json", callback, params);
    }

    /**
     * 小组笔记
     */
    public void getGroupNotes(String groupId, int flag, int page, String uuid, FastJsonCallback callback) {
        // notebookid, scanpaperid and taskid are always sent as empty strings, so only classid,
        // masterflag and page vary between calls.
        Map<String, String> params = new HashMap<>();
        params.put("classid", groupId);
        params.put("masterflag", String.valueOf(flag));
        params.put("page", String.valueOf(page));
        params.put("notebookid", "");
        params.put("scanpaperid", "");
        params.put("taskid", "");
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/notes/getnotesinfo.json", callback, params);
    }

    public void getTaskNotes(int taskId, int flag, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Mirrors getGroupNotes with classid empty and taskid filled. Page is fixed at "1", so
        // only that page can be requested through this method.
        params.put("classid", "");
        params.put("masterflag", String.valueOf(flag));
        params.put("page", "1");
        params.put("notebookid", "");
        params.put("scanpaperid", "");
        params.put("taskid", String.valueOf(taskId));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/notes/getnotesinfo.json", callback, params);
    }


    /**
     * 掌握笔记
     */
    public void masterNote(int itemExamId, int flag, String uuid, FastJsonCallback callback) {
        // Sent through postFastJsonRequest with the key masterFlag in camel case, whereas
        // getGroupNotes and getTaskNotes use lower-case masterflag.
        Map<String, String> params = new HashMap<>();
        params.put("itemExamId", String.valueOf(itemExamId));
        params.put("masterFlag", String.valueOf(flag));
        params.put("uuid", uuid);
        postFastJsonRequest("http://api.example/api2/task/notes/masternote.json", callback, params);
    }

    public void getMessage(int filter, int page, int type, String uuid, FastJsonCallback callback) {
        // order is fixed to "1" and pagesize to "20", so callers cannot change either. Only page,
        // the read-flag filter and type come from the caller.
        Map<String, String> params = new HashMap<>();
        params.put("filter_readflag", String.valueOf(filter));
        params.put("order", "1");
        params.put("page", String.valueOf(page));
        params.put("pagesize", "20");
        params.put("type", String.valueOf(type));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/message/getmsgs.json", callback, params);
    }

    public void updateMsg(int msgId, String uuid, FastJsonCallback callback) {
        // Uses the key msg_id, whereas getMsgDetail sends message_id for the same kind of id.
        Map<String, String> params = new HashMap<>();
        params.put("msg_id", String.valueOf(msgId));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/app/task/updatemsg.html", callback, params);
    }

    public void getTaskWords(String uuid, String taskid, FastJsonCallback callback) {
        // requireonline is always "1". task_id uses an underscore, unlike the taskid or taskId
        // keys in the other task calls.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("task_id", taskid);
        params.put("requireonline", "1");
        getFastJsonRequest("http://api.example/wordapi/gettaskdetail.html", callback, params);
    }

    public void submitWordTest(String content, int totalTime, String taskId, String uuid, FastJsonCallback callback) {
        // Calls postMultipartRequest with a null file map, so the request carries text fields
        // only. Unlike submitTask, uuid travels in the form fields, not in the URL. totalTime is
        // sent as costTime.
        Map<String, String> params = new HashMap<>(4);
        params.put("content", content);
        params.put("costTime", String.valueOf(totalTime));
        params.put("taskId", taskId);
        params.put("uuid", uuid);

        postMultipartRequest("http://api.example/app/task/submittask.json", null, callback, params);
    }

    public void submitReadTest(String content, File voice, String taskId, String uuid, FastJsonCallback callback) {
        // The recording is the single file part, under the key file. uuid goes in params rather
        // than the URL, as in submitWordTest.
        Map<String, String> params = new HashMap<>(3);
        params.put("content", content);
        params.put("taskId", taskId);
        params.put("uuid", uuid);

        Map<String, File> fileParams = new HashMap<>();
        fileParams.put("file", voice);
        postMultipartRequest("http://api.example/app/task/submittask.json", fileParams, callback, params);
    }

    public void getWordStatistics(String taskid, String classid, String uuid, FastJsonCallback callback) {
        // This method, getReadResultSort and getReadResultWrong send the same taskid, classid and
        // uuid keys as given; only the endpoint differs. getWrongWordDetail adds wordid.
        Map<String, String> params = new HashMap<>();
        params.put("taskid", taskid);
        params.put("classid", classid);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/word/stat.json", callback, params);
    }

    public void getWrongWordDetail(String taskid, String classid, String uuid, int wordid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("taskid", taskid);
        params.put("classid", classid);
        params.put("uuid", uuid);
        params.put("wordid", String.valueOf(wordid));
        getFastJsonRequest("http://api.example/api2/task/word/wrongdetail.json", callback, params);
    }

    public void getReadResultSort(String taskid, String classid, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("taskid", taskid);
        params.put("classid", classid);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/readtext/rank.json", callback, params);
    }

    public void getReadResultWrong(String taskid, String classid, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("taskid", taskid);
        params.put("classid", classid);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/readtext/wrongword.json", callback, params);
    }

    public void getXClasses(String groupId, int page, String uuid, FastJsonCallback callback) {
        // filter is sent empty and order fixed at "0". Paging uses pagenum with a fixed pagesize
        // of "15", unlike the page key used by the task list calls.
        Map<String, String> params = new HashMap<>();
        params.put("classid", groupId);
        params.put("filter", "");
        params.put("order", "0");
        params.put("pagenum", String.valueOf(page));
        params.put("pagesize", "15");
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/group/getxclasses.json", callback, params);
    }

    public void getXClassDetail(String groupId, int itemId, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("classid", groupId);
        params.put("xclassid", String.valueOf(itemId));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/group/getxclassdetail.json", callback, params);
    }

    /**
     * operate is passed under the type key unchanged; there is no value check here.
     */
    public void xclassFav(int id, String operate, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("type", operate);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/xclass/fav.json", callback, params);
    }

    public void xclassDelete(String courseId, String type, String uuid, FastJsonCallback callback) {
        // courseId is already a String and is sent as id with no conversion.
        Map<String, String> params = new HashMap<>();
        params.put("id", courseId);
        params.put("type", type);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/xclass/delete.json", callback, params);
    }

    public void upLoadDoc(String uuid, String image, FastJsonCallback callback) {
        // Sends no text fields: the params argument to postMultipartRequest is null, so the
        // request holds only the image part and the uuid in the URL. It shares its endpoint with
        // submitImageTaskComments but has no taskid, classid or content.
        Map<String, File> fileParams = new HashMap<>();
        fileParams.put("image", new File(image));
        postMultipartRequest("http://api.example/app/task/submitcomments.html?uuid=" + uuid, fileParams, callback, null);
    }

    public void getClassUser(String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/message/getclassuser.json", callback, params);
    }

    public void sendMessage(String content, String fromUuid, String toMsg, String title, String uuid, FastJsonCallback callback) {
        // fromUuid and uuid are separate keys, and the caller supplies both. toMsg fills
        // send_to_user as one string passed as given.
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("from_uuid", fromUuid);
        params.put("send_to_user", toMsg);
        params.put("title", title);
        params.put("uuid", uuid);
        postFastJsonRequest("http://api.example/api2/task/message/sendmessage.json", callback, params);
    }

    public void getMsgDetail(int msgId, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("message_id", String.valueOf(msgId));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/message/getdetail.json", callback, params);
    }

    public void getMyPoint(String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/getmypoint.json", callback, params);
    }

    public void getPointHistory(int page, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("page", String.valueOf(page));
        getFastJsonRequest("http://api.example/api2/task/getpointhistory.json", callback, params);
    }

    public void importGroup(String fromClassCode, int toClassId, String uuid, FastJsonCallback callback) {
        // The source group is named by its code (fromClassCode, a String) and the target by its
        // numeric id (toClassId). The two sides are therefore identified differently.
        Map<String, String> params = new HashMap<>();
        params.put("fromClassCode", fromClassCode);
        params.put("toClassId", String.valueOf(toClassId));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/class/import.json", callback, params);
    }

    public void getXlassShareToUrl(int itemId, String uuid, FastJsonCallback callback) {
        // The whole query, including isPublic=1 and itemType=29, is built into the address string.
        // The call then uses the two-argument getFastJsonRequest with no params map. itemId
        // concatenates as its digits, and uuid is appended with no encoding step.
        getFastJsonRequest("http://api.example/api2/task/sharing/sns.json?isPublic=1&itemType=29&itemId=" + itemId + "&uuid=" + uuid, callback);
    }

    public void favorItemExam(String classId, int itemExamId, String sysReasonIds, String taskId, String uuid, FastJsonCallback callback) {
        // itemExamId is sent under examId, not itemExamId as in updateReasonType. classId and
        // taskId arrive as Strings and pass through unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("classId", classId);
        params.put("examId", String.valueOf(itemExamId));
        params.put("sysReasonIds", sysReasonIds);
        params.put("taskId", taskId);
        params.put("uuid", uuid);
        postFastJsonRequest("http://api.example/api2/task/favoritemexam.json", callback, params);
    }

    public void updateReasonType(int itemExamId, String sysReasonIds, String uuid, FastJsonCallback callback) {
        // sysReasonIds is one string sent as given, the same form favorItemExam uses.
        Map<String, String> params = new HashMap<>();
        params.put("itemExamId", String.valueOf(itemExamId));
        params.put("sysReasonIds", sysReasonIds);
        params.put("uuid", uuid);
        postFastJsonRequest("http://api.example/api2/task/notes/updatereasontype.json", callback, params);
    }

    public void markAllAsRead(String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        postFastJsonRequest("http://api.example/api2/task/message/markallasread.json", callback, params);
    }

    /**
     * @param uuid     用户的uuid
     * @param callback 回调
     */
    public void clockinStatus(String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/clockinstatus.json", callback, params);
    }

    /**
     * 用户打卡时调用
     *
     * @param uuid     用户的uuid
     * @param callback 回调
     */
    public void clockin(String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Same single-key request as clockinStatus, sent to clockin.json through
        // getFastJsonRequest.
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/clockin.json", callback, params);
    }

    /**
     * @param xid         小组某个作业的id
     * @param sharedWhere 分享方式
     * @param uuid        用户的uuid
     * @param callback    回调
     */
    public void shared(int xid, String sharedWhere, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // xid is sent as courseid, and sharedWhere as shared_platform, unchanged.
        params.put("courseid", String.valueOf(xid));
        params.put("shared_platform", sharedWhere);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/xclass/shared.json", callback, params);
    }

    /**
     * 老师独批的笔记列表
     */
    public void getWeeklyList(int page, String search, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // search is added only when StringUtil.isEmpty reports it non-empty, so an absent search
        // sends just page and uuid.
        params.put("page", String.valueOf(page));
        if (!StringUtil.isEmpty(search)) {
            params.put("search", search);
        }
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/weekly/list.json", callback, params);
    }

    /**
     * 老师独批的笔记详情
     */
    public void getWeeklyStat(int itemId, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // itemId is sent as weeklyId, the same key getExercise and getExambyKP use.
        params.put("weeklyId", String.valueOf(itemId));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/weekly/stat.json", callback, params);
    }

    /**
     * 老师独批笔记里的笔记详情
     */
    public void getTopic(int topicId, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("topicId", String.valueOf(topicId));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/weekly/gettopic.json", callback, params);
    }

    /**
     * 获取学生的练习详情的接口
     */
    public void getExercise(int itemId, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("weeklyId", String.valueOf(itemId));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/weekly/getexercise.json", callback, params);
    }

    public void getExambyKP(int kpId, int itemId, String uuid, FastJsonCallback callback) {
        // Combines the weeklyId used by getExercise with an extra kpId, both sent as decimal text.
        Map<String, String> params = new HashMap<>();
        params.put("kpId", String.valueOf(kpId));
        params.put("weeklyId", String.valueOf(itemId));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/weekly/getexambykp.json", callback, params);
    }

    //优酷状态检查
    public void getVideoStatusByYouKu(String youkuFileId, FastJsonCallback callback) {
        // This is the only call to a host outside the app's own API. It posts a fixed client_id
        // and the video id to the Youku open API, and sends no uuid.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", "YOUR_YOUKU_CLIENT_ID");
        params.put("video_id", youkuFileId);
        postFastJsonRequest("https://openapi.youku.com/v2/videos/show.json", callback, params);
    }

    //优酷视频转码完成后调用
    public void updateYouKuStatus(int status, String youkuFileId, FastJsonCallback callback) {
        // status is the caller's int, and youkuFileId goes out as youkufileid. No uuid is
        // included.
        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        params.put("youkufileid", youkuFileId);
        getFastJsonRequest("http://api.example/api2/task/youkustatus.json", callback, params);
    }

    //获取某天的日程安排
    public void getScheduleList(String date, String uuid, FastJsonCallback callback) {
        // date is passed as a string in whatever format the caller uses; nothing here parses or
        // checks it.
        Map<String, String> params = new HashMap<>();
        params.put("date", date);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/schedule/getschedulelist.json", callback, params);
    }

    //添加日程
    public void addschedule(int allDayEvent, String endDate, String remark, String remindTime, String startDate, String title, String uuid, FastJsonCallback callback) {
        // remark and remindTime are each left out when StringUtil.isBlank reports them blank.
        // endDate, startDate and title are always put as given. The request goes through
        // getFastJsonRequest, not a post.
        Map<String, String> params = new HashMap<>();
        params.put("allDayEvent", String.valueOf(allDayEvent));
        params.put("endDate", endDate);
        if (!StringUtil.isBlank(remark)) {
            params.put("remark", remark);
        }
        if (!StringUtil.isBlank(remindTime)) {
            params.put("remindTime", remindTime);
        }
        params.put("startDate", startDate);
        params.put("title", title);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/schedule/addschedule.json", callback, params);
    }

    //编辑日程
    public void editSchedule(int allDayEvent, String endDate, String remark, String remindTime, int scheduleId, String startDate, String title, String uuid, FastJsonCallback callback) {
        // Same rules as addschedule, plus scheduleId. Because blank optional fields are omitted
        // rather than sent empty, passing a blank remark sends no remark key at all.
        Map<String, String> params = new HashMap<>();
        params.put("allDayEvent", String.valueOf(allDayEvent));
        params.put("endDate", endDate);
        if (!StringUtil.isBlank(remark)) {
            params.put("remark", remark);
        }
        if (!StringUtil.isBlank(remindTime)) {
            params.put("remindTime", remindTime);
        }
        params.put("scheduleId", String.valueOf(scheduleId));
        params.put("startDate", startDate);
        params.put("title", title);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/schedule/editschedule.json", callback, params);
    }

    //删除日程
    public void deleteEvent(int scheduleId, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // scheduleId is sent as decimal text through getFastJsonRequest, matching the add and edit
        // calls.
        params.put("scheduleId", String.valueOf(scheduleId));
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/schedule/delschedule.json", callback, params);
    }

    // 获取日程安排的提醒事件
    public void getRemindSchedule(String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/schedule/getremindschedule.json", callback, params);
    }

    /**
     * 获取整天任务
     *
     * @param date     获取当天的任务
     * @param uuid     获取当前用户的uui
     * @param callback 回调
     */
    public void getTasksByDate(String date, String uuid, FastJsonCallback callback) {
        // This method, getMicrocoursesByDate and getXclassesByDate send identical date and uuid
        // keys and differ only in endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("date", date);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/schedule/gettasksbydate.json", callback, params);
    }

    public void getMicrocoursesByDate(String date, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("date", date);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/schedule/getmicrocoursesbydate.json", callback, params);
    }

    public void getXclassesByDate(String date, String uuid, FastJsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("date", date);
        params.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/schedule/getxclassesbydate.json", callback, params);
    }
}
