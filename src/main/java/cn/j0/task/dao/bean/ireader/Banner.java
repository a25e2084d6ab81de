/*
 * Turns the home page's banner array into Banner objects that each hold only a cover image
 * address, in a new list the caller may change.
 */
package cn.j0.task.dao.bean.ireader;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子书首页的轮播图。服务器的键为 coverUrl。
 */
public class Banner {

    private String coverUrl;

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * 数组为 null 时返回空列表，从不返回 null。
     */
    public static List<Banner> bannersFromJsonArray(JSONArray jsonArray) {
        List<Banner> list = new ArrayList<>();
        if (jsonArray != null) {
            for (Object o : jsonArray) {
                Banner banner = new Banner();
                // Each element must be a JSON object, and a missing coverUrl leaves the address
                // null.
                banner.coverUrl = ((JSONObject) o).getString("coverUrl");
                list.add(banner);
            }
        }
        return list;
    }
}
