/*
 * Collects request parameters in insertion order through a chainable builder and can render them
 * as a URL query string.
 */
package cn.j0.task.utils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，链式拼装：RequestParams.create().put("uuid", uuid).get()
 */
public class RequestParams {

    /**
     * A LinkedHashMap keeps the order of first insertion. Putting an existing key again replaces
     * its value but keeps its position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    private RequestParams() {
    }

    public static RequestParams create() {
        return new RequestParams();
    }

    public RequestParams put(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * 参数表（按加入的顺序）
     */
    public Map<String, String> get() {
        // This returns the live map rather than a copy, so changes made through it alter this
        // object.
        return params;
    }

    /**
     * 拼成查询串，以 ? 开头，值经 URL 编码；没有参数时为空串
     */
    public String getUrlParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first entry starts with ? and each later one with &. For example, {a=1, b="x y"}
            // gives "?a=1&b=x+y". Only values are encoded; keys are used as given.
            sb.append(sb.length() == 0 ? "?" : "&");
            sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns a null value into the text "null" instead of throwing.
            return URLEncoder.encode(String.valueOf(value), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
