/*
 * Eagerly created singleton for the reading feature's endpoints. Most calls build a String map and
 * pass it to BaseApi's GET or form POST. The two note-writing calls switch to multipart so that
 * local images can be attached. Integer ids are turned into decimal strings, because every request
 * parameter is a String, and the caller's FastJsonCallback receives either the parsed JSON or the
 * failure.
 */
package cn.j0.task.api;

import cn.j0.task.AppConstant;
import cn.j0.task.utils.AppUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IReaderApi extends BaseApi {

    private static final IReaderApi iReaderApi = new IReaderApi();

    private IReaderApi() {

    }

    public static IReaderApi getInstance() {
        return iReaderApi;
    }

    /**
     * 获取主界面数据
     * @param uuid
     * @param callback
     */
    public void getHomepageData(String uuid, FastJsonCallback callback) {
        // The uuid is concatenated into the URL here rather than passed as bizData, so it skips
        // BaseApi's URL encoding; the two-argument overload adds nothing further.
        getFastJsonRequest("http://api.example/api2/task/ireader/homepagedata.json?uuid=" + uuid, callback);
    }

    /**
     * 获取书单列表
     * @param uuid
     * @param callback
     */
    public void getBookList(String uuid, FastJsonCallback callback) {
        // Same pattern as getHomepageData: the query string is built by hand.
        getFastJsonRequest("http://api.example/api2/task/ireader/booklist.json?uuid="+uuid, callback);
    }

    /**
     * 获取收藏图书
     * @param uuid
     * @param callback
     */
    public void getCollectedBooks(String uuid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("uuid", uuid);
        // Here uuid travels in bizData, so BaseApi encodes it and adds the leading '?'.
        getFastJsonRequest("http://api.example/api2/task/ireader/collectedbooks.json", callback, bizData);
    }

    /**
     * 获取书籍笔记列表
     * @param uuid
     * @param callback
     */
    public void getBookNoteList(String uuid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/ireader/booknotelist.json", callback, bizData);
    }

    /**
     * 获取图书详情
     * @param bookId 图书id
     * @param uuid
     * @param callback
     */
    public void getBookDetail(int bookId, String uuid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("bookid", String.valueOf(bookId));
        bizData.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/ireader/bookdetail.json", callback, bizData);
    }

    /**
     * 获取书单列表详情（一本）
     * @param bookListId 书单列表id
     * @param uuid
     * @param callback
     */
    public void getBooklistDetail(int bookListId, String uuid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("booklistid", String.valueOf(bookListId));
        bizData.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/ireader/booklistdetail.json", callback, bizData);
    }

    /**
     * 获取热门图书
     * @param uuid
     * @param callback
     */
    public void getHotBooks(String uuid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/ireader/hotbooks.json", callback, bizData);
    }

    /**
     * 收藏图书
     * @param bookId
     * @param uuid
     * @param callback
     */
    public void collectBook(int bookId, String uuid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("bookid", String.valueOf(bookId)); // 图书id	int
        bizData.put("uuid", uuid);
        // Collecting a book is sent as a GET, with bookid and uuid in the query.
        getFastJsonRequest("http://api.example/api2/task/ireader/collectbook.json", callback, bizData);
    }

    /**
     * 新建图书笔记
     * @param itemList 要上传的本地图片文件（完整路径），可为空
     * @param list 笔记内容
     * @param bookId 图书id
     * @param uuid
     * @param callback 成功时 results.bookNote 是新笔记
     */
    public void newBookNote(List<String> itemList, String list, int bookId, String uuid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("bookid", String.valueOf(bookId));
        // A null note body becomes an empty string, so the content field is always present.
        bizData.put("content", list == null ? "" : list);
        bizData.put("uuid", uuid);
        // uuid is sent twice, unencoded in the URL query and as a multipart text field; the images
        // go in as attachment parts.
        postMultipartRequest(AppConstant.URL_NEW_BOOK_NOTE + "?uuid=" + uuid, bookNoteFiles(itemList), callback, bizData);
    }

    /**
     * 编辑图书笔记
     * @param itemList 要新增上传的本地图片文件（完整路径），可为空
     * @param list 笔记内容
     * @param bookneteIds 要修改的图书笔记id
     * @param bookId 图书id
     * @param uuid
     * @param callback 成功时 results.bookNote 是修改后的笔记
     */
    public void editBookNote(List<String> itemList, String list, List<Integer> bookneteIds, int bookId, String uuid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("noteids", AppUtil.getIdsString(bookneteIds)); // 图书笔记ID，逗号分隔
        bizData.put("bookid", String.valueOf(bookId));
        bizData.put("content", list == null ? "" : list);
        bizData.put("uuid", uuid);
        // Same upload as newBookNote but to the edit URL, with the comma-separated noteids field
        // added.
        postMultipartRequest(AppConstant.URL_EDIT_BOOK_NOTE + "?uuid=" + uuid, bookNoteFiles(itemList), callback, bizData);
    }

    /** 笔记图片按 attachment1、attachment2…… 命名上传 **/
    private Map<String, File> bookNoteFiles(List<String> itemList) {
        // Keys are 1-based by list position: ["/a.jpg", "/b.jpg"] gives attachment1 -> /a.jpg and
        // attachment2 -> /b.jpg. A null or empty list gives an empty map, which
        // postMultipartRequest treats as no files.
        Map<String, File> fileParams = new HashMap<>();
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                // Paths are not checked here; a missing file surfaces in postMultipartRequest as a
                // FileNotFoundException, which reports error and sends nothing.
                fileParams.put("attachment" + (i + 1), new File(itemList.get(i)));
            }
        }
        return fileParams;
    }

    /**
     * 获取图书笔记详情
     * @param noteId
     * @param uuid
     * @param callback
     */
    public void getBooknoteDetail(int noteId, String uuid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        // This key is sent as camel-case noteId, unlike the lowercase noteid that deleteBooknote
        // uses.
        bizData.put("noteId", String.valueOf(noteId));
        bizData.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/ireader/booknotedetail.json", callback, bizData);
    }

    /**删除图书笔记
     * @param id 图书笔记ID
     * @param userUuid 当前用户uuid
     * @param callback 回调接口
     */
    public void deleteBooknote(int id,String userUuid, FastJsonCallback callback){
        Map<String, String> bizData = new HashMap<>();
        bizData.put("noteid",String.valueOf(id)); //图书笔记ID
        bizData.put("uuid",userUuid);
        // Deletion goes as a form POST, unlike collectBook and the read calls here.
        postFastJsonRequest("http://api.example/api2/task/ireader/deletebooknote.json" , callback, bizData);
    }
    /**
     * 搜索
     * @param searchContent 搜索的字符串
     * @param uuid 当前用户的uuid
     * @param callback 回调
     */
    public void search(String searchContent, String uuid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        // BaseApi URL-encodes searchContent, so spaces and non-ASCII text survive in the query
        // string.
        bizData.put("searchContent", searchContent);
        bizData.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/ireader/search.json", callback, bizData);
    }

    /**使用ISBN搜索
     * isbn	String
     * uuid	String
     */
    public void searchWithISBN(String isbn, String uuid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("isbn", isbn);
        bizData.put("uuid", uuid);
        // The ISBN is sent as a plain string parameter in the query.
        getFastJsonRequest("http://api.example/api2/task/ireader/searchwithisbn.json", callback, bizData);
    }

    /**使用豆瓣API搜索（尚未实现）
     * isbn	String
     */
    public void searchWithDouBanApi(String isbn, FastJsonCallback callback) {
    }

    /**上传搜索图书信息到书籍采集
     * info	搜索到的图书信息
     */
    public void newBookToBookCollect(String info, String uuid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("info", info);
        bizData.put("uuid", uuid);
        // info is posted as a single form field holding whatever text the caller built.
        postFastJsonRequest("http://api.example/api2/task/ireader/newbooktobookcollect.json", callback, bizData);
    }

    /**发表图书评论
     * bookid	int
     * content	String
     * uuid	String
     */
    public void sendBookComment(int bookId, String content, String uuid, FastJsonCallback callback) {
        Map<String, String> bizData = new HashMap<>();
        bizData.put("bookid", String.valueOf(bookId));
        bizData.put("content", content);
        bizData.put("uuid", uuid);
        // The comment text goes in a form-encoded POST body rather than in the query string.
        postFastJsonRequest("http://api.example/api2/task/ireader/sendbookcomment.json", callback, bizData);
    }

}
