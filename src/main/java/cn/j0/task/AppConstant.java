/*
 * Gathers the app's shared constants in one interface: endpoint addresses, storage folder paths,
 * response field names, activity request and result codes, and integer or string codes for task
 * kinds and options. Every field is implicitly public, static and final, and each is a
 * compile-time constant. Code that reads a constant gets its value copied in when that code is
 * compiled, so a changed value here reaches a caller only after the caller is rebuilt. Integer
 * codes in different groups reuse the same numbers, so a number alone does not tell which group it
 * came from.
 */
package cn.j0.task;

public interface AppConstant {
    /**
     * Most endpoints sit on one host and end in .json or .html. Paths under /app/, /api2/ and
     * /api4/ appear side by side, so a neighbouring constant's prefix is no guide to the prefix of
     * a new one.
     */
    String URL_REGISTER = "http://server.example/api2/task/register.json";
    String URL_LOGIN = "http://server.example/app/basis/login.json";
    String URL_EXTERNAL_LOGIN = "http://server.example/app/externallogin.html";
    String URL_CLIENT_REGISTER = "http://server.example/app/basis/registerclient.json";
    String URL_CLIENT_LOGOUT = "http://server.example/app/basis/logoutclient.json";
    String URL_GET_GROUPS = "http://server.example/app/class/getclasses.json";
    String URL_MODIFY_AVATAR = "http://server.example/app/basis/modifyavatar.json";
    String URL_GET_WORDLIST = "http://server.example/app/resource/getwordlist.json";
    /**
     * Holds exactly the same string as URL_GET_WORD_LIST_DETAIL, so both names reach one address.
     * Editing one of them leaves the other on the old path.
     */
    String URL_GET_WORDLISTDETAIL = "http://server.example/app/task/getwordlistdetail.html";
    String URL_GET_WORD_LIST_DETAIL = "http://server.example/app/task/getwordlistdetail.html";
    String URL_GET_WORD_DETAIL = "http://server.example/wordapi/gettaskdetail.html";
    String URL_GET_TASK_COMMENTS = "http://server.example/app/task/getcomments.html";
    String URL_SUBMIT_TASK_COMMENTS = "http://server.example/app/task/submitcomments.html";
    String URL_SUBMIT_RATING = "http://server.example/app/task/submitrating.html";
    String URL_COMMIT_FEED_BACK = "http://server.example/app/task/sendcomment.json";
    String URL_GET_FEED_BACK = "http://server.example/app/task/getfeedback.html";
    String URL_GET_MY_WORK = "http://server.example/app/task/getmywork.html";
    String URL_UPDATE_LASTCOMMENT_OFFSET = "http://server.example/app/task/updatelastcommentoffset.html";
    String URL_INVITE_FRIENDS = "http://server.example/app/task/invitefriends.html";
    String URL_GET_FRIENDS = "http://server.example/app/task/getfriends.html";
    String URL_JOIN_GROUP = "http://server.example/app/class/joinclass.html";
    String URL_CREATE_GROUP = "http://server.example/app/task/createclass.html";
    String URL_CREATE_TASK = "http://server.example/app/task/create.json";
    String URL_CLOSE_OR_RECOVER_GROUP = "http://server.example/app/task/updateclassstatus.html";
    String URL_GET_CLASS_INFO = "http://server.example/app/task/getclassinfo.html";
    String URL_GET_GROUP_TASKS = "http://server.example/app/task/list.json";
    String URL_GET_TASK_DETAIL = "http://server.example/app/task/detail.json";
    String URL_DELETE_TASK = "http://server.example/app/task/deletetask.html";
    /**
     * Uses a different host from the rest of the API, so changing the main host in the other
     * constants leaves this address as it is.
     */
    String URL_CHECK_UPGRADE = "http://www.portal.example/software/upgrade.html";
    String URL_DOWNLOAD_INTRO = "http://server.example/download_intro.html";
    String URL_GROUP_ATTACHMENTS = "http://server.example/app/task/groupattachments.html";
    String URL_SUBMIT_TASK = "http://server.example/app/task/submittask.json";
    String URL_COMMIT_ROLL = "http://server.example/app/task/commitroll.html";
    String URL_UP_LOAD_DOC = "http://server.example/app/task/uploaddoc.html";
    String URL_SELECT_DOC = "http://server.example/app/task/attachdoc/index.html";
    String URL_SELECT_MICRO_COURSE = "http://server.example/app/task/attachmc/index.html";
    String URL_GET_DOCS = "http://server.example/app/task/getdocs.html";
    String URL_GET_MICCOURSES = "http://server.example/app/task/getmicrocourses.html";
    String URL_STAT_ROLL_BY_USER = "http://server.example/app/task/statrollbyuser.html";
    String URL_GET_READLIST = "http://server.example/app/resource/gettextlist.json";
    String URL_GET_READ_RESULT_SORT = "http://server.example/api2/task/readtext/rank.json";
    String URL_GET_READ_RESULT_WRONG = "http://server.example/api2/task/readtext/wrongword.json";
    String URL_GET_STAT_BY_NOTESOURCE = "http://server.example/api2/task/notes/getstatbynotesource.json";
    String URL_GET_CHECK_RESULT = "http://server.example/app/task/result/check.json";
    String URL_GET_COMMIT_STU_RESULT = "http://server.example/app/task/result/commit/student.json";
    String URL_COMMIT_EVAL = "http://server.example/app/task/commiteval.html";
    String URL_STAT_EVAL_BY_USER = "http://server.example/app/task/statevalbyuser.html";
    String URL_UPDATE_TASK_STATUS = "http://server.example/app/task/updatetaskstatus.html";
    /**
     * URL_QUIT_GROUP and URL_QUIT_CLASS are separate strings on different paths, not aliases of
     * one endpoint.
     */
    String URL_QUIT_GROUP = "http://server.example/api2/task/class/quitclass.json";
    String URL_QUIT_CLASS = "http://server.example/app/task/quitclass.html";
    String URL_GET_ROLL_DETAIL = "http://server.example/app/task/getrolldetail.html";
    String URL_GET_ROLLS = "http://server.example/app/task/getrolls.html";
    String URL_GET_MY_POINT = "http://server.example/api2/task/getmypoint.json";
    String URL_GET_POINT_HISTORY = "http://server.example/api2/task/getpointhistory.json";
    String URL_GET_SCROE = "http://server.example/app/task/getscore.html";
    String URL_UPDATE_MSG = "http://server.example/app/task/updatemsg.html";
    String URL_GET_MSG_DETAIL = "http://server.example/api2/task/message/getdetail.json";
    String URL_GET_MSGS = "http://server.example/api2/task/message/getmsgs.json";
    String URL_MARK_ALL_AS_READ = "http://server.example/api2/task/message/markallasread.json";
    String URL_GET_CLASS_USER = "http://server.example/api2/task/message/getclassuser.json";
    String URL_SEND_MESSAGE = "http://server.example/api2/task/message/sendmessage.json";
    String URL_GET_TOPIC = "http://server.example/api2/task/weekly/gettopic.json";
    String URL_GET_WEEKLY = "http://server.example/api2/task/weekly/list.json";
    String URL_GET_EXERCISE = "http://server.example/api2/task/weekly/getexercise.json";
    String URL_GET_EXAM_BY_KP = "http://server.example/api2/task/weekly/getexambykp.json";
    String URL_GET_WEEKLY_STAT = "http://server.example/api2/task/weekly/stat.json";
    String URL_GET_WORD_STATISTICS = "http://server.example/api2/task/word/stat.json";
    String URL_GET_WRONG_WORD_DETAIL = "http://server.example/api2/task/word/wrongdetail.json";
    String URL_GET_NOTES = "http://server.example/api2/task/notes/getnotesinfo.json";
    String URL_GET_NOTES_LIST = "http://server.example/api2/task/notes/getnotelist.json";
    String URL_CRASHLOG = "http://server.example/software/submitcrashlog.html";
    String URL_GET_NOTE_DETAIL = "http://server.example/api2/task/notes/getnotedetail.json";
    String URL_GET_NOTE_COURSE = "http://server.example/api4/ctb/viewmicrocourse.json";
    String URL_UPDATE_EXAM_TAGS = "http://server.example/api2/task/notes/updateexamtags.json";
    String URL_MASTER_NOTE = "http://server.example/api2/task/notes/masternote.json";
    String URL_XCLASS_FAV = "http://server.example/api2/task/xclass/fav.json";
    String URL_XCLASS_DELETE = "http://server.example/api2/task/xclass/delete.json";
    String URL_SHARED = "http://server.example/api2/task/xclass/shared.json";
    String URL_GET_COURSES = "http://server.example/app/resource/getworkbooks.json";
    String URL_GET_MICROCOURSES_BY_DATE = "http://server.example/api2/task/schedule/getmicrocoursesbydate.json";
    String URL_GET_TASKS_BY_DATE = "http://server.example/api2/task/schedule/gettasksbydate.json";
    String URL_GET_XCLASSES = "http://server.example/api2/task/group/getxclasses.json";
    String URL_GET_XCLASSES_BY_DATE = "http://server.example/api2/task/schedule/getxclassesbydate.json";
    String URL_GET_XCLASS_DETAIL = "http://server.example/api2/task/group/getxclassdetail.json";
    String URL_ADD_SCHEDULE = "http://server.example/api2/task/schedule/addschedule.json";
    String URL_DEL_SCHEDULE = "http://server.example/api2/task/schedule/delschedule.json";
    String URL_EDIT_SCHEDULE = "http://server.example/api2/task/schedule/editschedule.json";
    String URL_IMPORT_GROUP = "http://server.example/api2/task/class/import.json";
    /**
     * Ends in a slash instead of a .json or .html file name, unlike the other endpoints on this
     * host.
     */
    String URL_JOIN_GROUP_BY_ZXING = "http://server.example/join/";
    String URL_GET_SCHEDULES = "http://server.example/api2/task/schedule/getschedulelist.json";
    String URL_GET_REMIND_SCHEDULE = "http://server.example/api2/task/schedule/getremindschedule.json";
    String URL_DOC_RENAME_ITEM = "http://server.example/api2/task/renameitem.json";
    String URL_DOC_DELETE_ITEM = "http://server.example/api2/task/deleteitem.json";
    String URL_UPDATE_REASONTYPE = "http://server.example/api2/task/notes/updatereasontype.json";
    /**
     * This is the only https address in the list, and it lives on an outside host rather than the
     * app's server.
     */
    String URL_YOUKU_VIDEO = "https://openapi.youku.com/v2/videos/show.json";
    String URL_UPDATE_YOUKU_STATUS = "http://server.example/api2/task/youkustatus.json";
    String URL_CLOCKIN = "http://server.example/api2/task/clockin.json";
    String URL_CLOCKIN_STATUS = "http://server.example/api2/task/clockinstatus.json";
    String URL_GET_HOMEPAGE_DATA = "http://server.example/api2/task/ireader/homepagedata.json";
    String URL_GET_COLLECT_BOOK = "http://server.example/api2/task/ireader/collectbook.json";
    String URL_GET_BOOK_DETAIL = "http://server.example/api2/task/ireader/bookdetail.json";
    String URL_GET_COLLECTED_BOOKS = "http://server.example/api2/task/ireader/collectedbooks.json";
    String URL_GET_HOT_BOOKS = "http://server.example/api2/task/ireader/hotbooks.json";
    String URL_SEND_BOOKCOMMENT = "http://server.example/api2/task/ireader/sendbookcomment.json";
    /**
     * Ends in a colon rather than a file name, unlike the server endpoints around it.
     */
    String URL_SEARCH_WITH_DOUBAN_API = "http://api.douban.com/v2/book/isbn/:";
    String URL_NEWBOOK_TO_BOOKCOLLECT = "http://server.example/api2/task/ireader/newbooktobookcollect.json";
    String URL_SEARCH_WITH_ISBN = "http://server.example/api2/task/ireader/searchwithisbn.json";
    String URL_GET_BOOK_NOTES = "http://server.example/api2/task/ireader/booknotelist.json";
    String URL_NEW_BOOK_NOTE = "http://server.example/api2/task/ireader/newbooknote.json";
    String URL_EDIT_BOOK_NOTE = "http://server.example/api2/task/ireader/editbooknote.json";
    String URL_GET_BOOK_NOTE_DETAIL = "http://server.example/api2/task/ireader/booknotedetail.json";
    String URL_DELETE_BOOK_NOTE = "http://server.example/api2/task/ireader/deletebooknote.json";
    String URL_GET_BOOKLIST = "http://server.example/api2/task/ireader/booklist.json";
    String URL_GET_BOOKLIST_DETAIL = "http://server.example/api2/task/ireader/booklistdetail.json";
    String URL_IREADER_SEARCH = "http://server.example/api2/task/ireader/search.json";
    String URL_FAVOR_ITEM_EXAM = "http://server.example/api2/task/favoritemexam.json";
    String URL_VOTE_ANSWER = "http://server.example/api4/ctb/voteanswer.json";
    String URL_GET_ANSWERS = "http://server.example/api4/ctb/getanswers.json";

    /**
     * Holds the host alone, with no trailing slash. For example, URL_BASE + "/join/" gives exactly
     * URL_JOIN_GROUP_BY_ZXING, so any path appended to it must begin with a slash.
     */
    String URL_BASE = "http://server.example";

    /**
     * 存储路径
     */
    String DATA_COMMENT_iMAGE_PATH = "/J0/Task/Attachment/CommentImage/";
    /**
     * Every storage path here begins and ends with a slash. A file name can therefore be appended
     * directly, and a root directory prefixed, without adding another separator.
     */
    String DATA_COMMENT_IMAGE_COVER_PATH = "/J0/Task/Attachment/CommentImageCover/";
    String DATA_ATTACHMENT_PATH = "/J0/Task/Attachment/";
    /**
     * The Cover, Record and Video folders nest inside DATA_ATTACHMENT_PATH, as do the two
     * comment-image folders above. All of these lie under APP_DATA_PATH.
     */
    String DATA_ATTACHMENT_COVER_PATH = "/J0/Task/Attachment/Cover/";
    String DATA_ATTACHMENT_RECORD_PATH = "/J0/Task/Attachment/Record/";
    String DATA_ATTACHMENT_VIDEO_PATH = "/J0/Task/Attachment/Video/";
    String DATA_TMP_PATH = "/J0/Task/Tmp/";
    String DATA_CAMERA_TMP_PATH = "/J0/Task/Camera/";
    String APP_DATA_PATH = "/J0/Task/";
    String DATA_CACHE_PATH = "/J0/Task/Cache/";
    String DATA_SCANSNAP_PATH = "/J0/Task/ScanSnap/";
    /**
     * Built by concatenation at compile time: APP_DATA_PATH + "Log/" gives "/J0/Task/Log/". It
     * therefore follows any change to APP_DATA_PATH, unlike the other paths, which repeat the
     * prefix as literal text.
     */
    String APP_LOG_PATH = APP_DATA_PATH + "Log/";

    /**
     * 自定义Header&RequestParams
     */
    String RESPONSE_STATUS = "status";
    String RESPONSE_MESSAGE = "message";
    /**
     * Holds 200 as an int. Comparing it with a status kept as a String would need a parse first,
     * because an Integer never equals a String.
     */
    int RESPONSE_STATUS_SUCCESS = 200;

    /**
     * Request code
     */
    int IMAGE_REQUEST_CODE = 1;
    int CAMERA_REQUEST_CODE = 2;
    int CREATE_GROUP_REQUEST_CODE = 3;
    int CREATE_GROUP_RESULT_CODE = 4;
    int JOIN_GROUP_RESULT_CODE = 5;
    int CREATE_TASK_REQUEST_CODE = 6;
    int CREATE_TASK_RESULT_CODE = 7;
    int MEMBER_REQUEST_CODE = 8;
    int MEMBER_RESULT_CODE = 9;
    int ADMIN_LOOK_REPLY_REQUEST_CODE = 10;
    int RECORD_REQUEST_CODE = 11;
    int RECORD_RESULT_CODE = 12;
    /**
     * Reuses 1, the value of IMAGE_REQUEST_CODE, and the next constant reuses 2 from
     * CAMERA_REQUEST_CODE. A switch cannot hold both members of such a pair as case labels,
     * because duplicate case constants do not compile.
     */
    int GOTO_GROUP_TASK_REQUEST_CODE = 1;
    int GOTO_TASK_DETAIL_REQUEST_CODE = 2;
    int CHAPTER_REQUEST_CODE = 13;
    int CHAPTER_RESULT_CODE = 14;
    /**
     * The READ_ and SELECT_ codes use 1 to 9 and 13 with no repeats among themselves. They still
     * overlap the request and result codes declared above.
     */
    int READ_CHAPTER_REQUEST_CODE = 1;
    int READ_CHAPTER_RESULT_CODE = 2;
    int READ_TEXT_REQUEST_CODE = 3;
    int READ_TEXT_RESULT_CODE = 4;
    int SELECT_READ_REQUEST_CODE = 5;
    int SELECT_READ_ID_RESULT_CODE = 6;
    int SELECT_TASK_ID_REQUEST_CODE = 8;
    int SELECT_TASK_ID_RESULT_CODE = 9;
    /**
     * Holds 13, the same value as CHAPTER_REQUEST_CODE.
     */
    int ALBUM_BACK_DATA = 13;
    int SELECT_READ_TEXT_RESULT_CODE = 7;
    int EVAL_REQUEST_CODE = 18;
    int EVAL_RESULT_CODE = 19;
    /**
     * Holds 5, and REMARK_RESULT_CODE holds 6. These repeat SELECT_READ_REQUEST_CODE and
     * SELECT_READ_ID_RESULT_CODE.
     */
    int REMARK_REQUEST_CODE = 5;
    int REMARK_RESULT_CODE = 6;
    /**
     * Neither 20 nor 21 appears in any other constant in this interface.
     */
    int FRIEND_REQUEST_CODE = 20;
    int FRIEND_RESULT_CODE = 21;

    /**
     * Image View Source
     */
    int IMAGE_VIEW_SOURCE_CREATE_TASK = 1;
    int IMAGE_VIEW_SOURCE_VIEW_TASK = 2;
    /**
     * Holds 16, the same value as TASK_LOOK_REMARK.
     */
    int CREATE_TASK_INFO_WORDS = 16;
    /**
     * 作业状态
     */

    int TASK_EDIT_REMARK = 15;
    int TASK_LOOK_REMARK = 16;
    /**
     * TASK_LOOK_WORDS and TASK_ATTACHMENT_INFO_WORDS both hold 17, so a comparison against either
     * one also accepts the other.
     */
    int TASK_LOOK_WORDS = 17;
    int TASK_ATTACHMENT_INFO_WORDS = 17;
    int TASK_ATTACHMENT_INFO_READTEXT = 18;

    /**
     * 作业排列方式
     */
    int TASK_SORT_CHAR = 10;
    /**
     * The sort codes 10 to 12 share their numbers with request codes such as
     * ADMIN_LOOK_REPLY_REQUEST_CODE (10), so they are only distinct within their own group.
     */
    int TASK_SORT_DUE_DATE = 11;
    int TASK_SORT_START_DATE = 12;
    /**
     * TYPE_WORD and TYPE_READ are small ints and are separate from the string codes WORD_TYPE and
     * READ_TYPE further down. One set cannot be passed where the other is expected.
     */
    int TYPE_WORD = 1;
    int TYPE_READ = 2;

    /**
     * DOC_TYPE, PIC_TYPE and WEIKE_TYPE hold 13 to 15, values also used by CHAPTER_REQUEST_CODE,
     * CHAPTER_RESULT_CODE and TASK_EDIT_REMARK.
     */
    int DOC_TYPE = 13;
    int PIC_TYPE = 14;
    int WEIKE_TYPE = 15;

    /**
     * 是否需要互相评价
     */
    int NEED_REPLY_NO = 0;
    /**
     * The NEED_REPLY_, REQUIRE_ATTACHMENT_ and REQUIRE_CONTENT_ groups share one scale: 0 for no,
     * 1 for must, 2 for any. Because all are plain ints, a value from one group compiles without
     * warning wherever another group's value is expected.
     */
    int NEED_REPLY_MUST = 1;
    int NEED_REPLY_ANY = 2;

    /**
     * 是否需要附件
     */
    int REQUIRE_ATTACHMENT_NO = 0;
    int REQUIRE_ATTACHMENT_MUST = 1;
    int REQUIRE_ATTACHMENT_ANY = 2;

    /**
     * 是否需要文字
     */
    int REQUIRE_CONTENT_NO = 0;
    int REQUIRE_CONTENT_MUST = 1;
    int REQUIRE_CONTENT_ANY = 2;

    /**
     * 任务列表
     */
    int TASK_TAB_FILE = 7;
    /**
     * Tab codes 7 to 9 coincide with CREATE_TASK_RESULT_CODE, MEMBER_REQUEST_CODE and
     * MEMBER_RESULT_CODE.
     */
    int TASK_TAB_VIDE = 8;
    int TASK_TAB_PIC = 9;

    /**
     * SELECT_COURSE and SELECT_CHAPTER hold 0 and 1, the same values as NEED_REPLY_NO and
     * NEED_REPLY_MUST.
     */
    int SELECT_COURSE = 0;
    int SELECT_CHAPTER = 1;

    /**
     * 闹铃
     */
    String ALARM_ACTION = "cn.j0.task.alarm.action";

    /**
     * Five task type codes share the RWLX_ prefix with suffixes 001 to 005, and EXAM_TYPE,
     * declared apart from the rest, carries 004. Compare them with equals, since == tests identity
     * and holds only when both sides are the same object.
     */
    String READ_TYPE = "RWLX_003";
    String WORD_TYPE = "RWLX_002";
    String NORMAL_TYPE = "RWLX_001";
    String OFFLINE_WORK_TYPE = "RWLX_005";

    String EXAM_TYPE = "RWLX_004";

    /**
     * APP_TASK_CODE is plain ASCII, while APP_TASK_NAME holds non-ASCII text, so anything that
     * writes the name must use a Unicode encoding such as UTF-8.
     */
    String APP_TASK_CODE = "TASK_ANDROID";
    String APP_TASK_NAME = "Android解铃作业";

    /**
     * Flavor
     */
    String J0TASK_FLAVOR = "j0task";
    /**
     * Both flavor names are lower case. A comparison with equals is case-sensitive, so a name
     * spelled with capitals would not match either value.
     */
    String XIAOAI_FLAVOR ="xiaoai";
}
