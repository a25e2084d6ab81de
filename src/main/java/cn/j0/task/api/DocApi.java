/*
 * Eagerly created singleton that maps document operations onto GET requests through BaseApi.
 */
package cn.j0.task.api;

import java.util.HashMap;
import java.util.Map;

public class DocApi extends BaseApi {

    private static final DocApi _docApi = new DocApi();

    private DocApi() {

    }

    public static DocApi getInstance() {
        return _docApi;
    }

    /**
     *
     * @param docsUrl 接口地址
     * @param bizData，请求参数
     * @param callback，网络请求回调
     */
    public void getDocs(String docsUrl, Map<String, String> bizData, FastJsonCallback callback) {
        // bizData becomes the query string appended to docsUrl, so docsUrl must not already
        // contain '?' when bizData is non-empty.
        getFastJsonRequest(docsUrl, callback, bizData);
    }

    /*
    删除文件，文件夹项

    请求参数：deltype、itemid、uuid
        itemid: 文件/文件夹ID
    */
    public void deleteItem(int deltype, int itemid, String uuid, FastJsonCallback callback) {
        // The ints are converted to decimal strings because BaseApi parameters are all Strings;
        // the deletion is still sent as a GET.
        Map<String,String> bizData = new HashMap<>();
        bizData.put("deltype", String.valueOf(deltype));
        bizData.put("itemid", String.valueOf(itemid));
        bizData.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/deleteitem.json", callback, bizData);
    }

    /*
    文件 / 文件夹重命名

    请求参数：itemid、itemtype、name、renametype、uuid
     */
    public void renameItem(int itemid, int itemtype, String name,
                           int renametype, String uuid, FastJsonCallback callback) {
        // All five parameters go into the GET query, where BaseApi URL-encodes name, so names with
        // spaces or non-ASCII text come through.
        Map<String,String> bizData = new HashMap<>();
        bizData.put("itemid", String.valueOf(itemid));
        bizData.put("itemtype", String.valueOf(itemtype));
        bizData.put("name",name);
        bizData.put("renametype", String.valueOf(renametype));
        bizData.put("uuid", uuid);
        getFastJsonRequest("http://api.example/api2/task/renameitem.json", callback, bizData);
    }

}
