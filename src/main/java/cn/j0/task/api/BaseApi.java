/*
 * Base for the JSON endpoints: subclasses build a String parameter map and call one of the
 * protected request methods. Form and query requests go through sendRequest, which enqueues an
 * OkHttp call and puts the callback, together with either the body text or a Throwable, into a
 * Message. The handler then parses the text and calls success or error, followed by complete.
 * Multipart uploads use AsyncHttpClient instead and call the callback directly from its response
 * handler.
 */
package cn.j0.task.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class BaseApi {

    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("audio/mpeg");

    /**
     * sendRequest checks only for GET_METHOD, so POST_METHOD and any other value both produce a
     * POST.
     */
    private final int POST_METHOD = 1;

    private final int GET_METHOD = 2;

    private final int TIME_OUT = 50000;

    /**
     * Carried in Message.arg1 so handleMessage can tell whether data[1] holds the response body
     * string or a Throwable.
     */
    private final int NETWORK_REQUEST_SUCCESSED = 1001;

    private final int NETWORK_REQUEST_FAILED = 1002;

    private Callback mCallback;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * every sendRequest outcome is delivered on that thread rather than on OkHttp's worker
     * threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 每个请求带着自己的回调，同一个 Api 上同时发出的请求不会互相串答
            Object[] data = (Object[]) msg.obj;
            BaseApi.Callback callback = (BaseApi.Callback) data[0];
            if (callback != null) {
                if (msg.arg1 == NETWORK_REQUEST_SUCCESSED) {
                    // data[1] is the raw body text; it is parsed here, on the handler's thread,
                    // and the resulting JSONObject is passed to success.
                    callback.success(JSON.parseObject(data[1].toString()));
                } else {
                    callback.error((Throwable) data[1]);
                }
                // complete runs after either branch; if the message carries a null callback, all
                // three calls are skipped.
                callback.complete();
            }
        }
    };

    /** 对查询参数值进行URL编码，null 仍按 "null" 拼接 **/
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Builds a GET or POST from bizData, enqueues it and returns at once; the outcome reaches
     * callback only through handler messages.
     */
    private void sendRequest(int requestMethod, String url, final Callback<JSONObject> callback, Map<String, String> bizData) {
        mCallback = callback;

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = null;
        if (requestMethod == GET_METHOD) {
            if (bizData != null) {
                StringBuilder sb = new StringBuilder();
                boolean isFirst = true;
                for (String key : bizData.keySet()) {
                    if (isFirst) {
                        if (!isFirst) {
                            isFirst = true;
                        } else {
                            isFirst = false;
                        }
                        // The first pair is prefixed with '?', so url must not already contain a
                        // query string when bizData is given.
                        sb.append("?"+key+"="+encodeQueryValue(bizData.get(key)));
                    } else {
                        sb.append("&"+key+"="+encodeQueryValue(bizData.get(key)));
                    }
                }
                url += sb.toString();
            }
            request = new Request.Builder().get().url(url).build();
        } else {
            if (bizData == null) {
                // A POST still needs a body, so with no parameters an empty one with no content
                // type is sent.
                request = new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build();
            } else {
                FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                for (String key : bizData.keySet()) {
                    formEncodingBuilder.add(key, bizData.get(key));
                }
                RequestBody requestBody = formEncodingBuilder.build();
                request = new Request.Builder().url(url).post(requestBody).build();
            }
        }
        okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = Message.obtain();
                message.obj = new Object[]{callback, e};
                message.arg1 = NETWORK_REQUEST_FAILED;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) {
                Message message = Message.obtain();
                try {
                    // A non-2xx status is reported through error; the body is closed first, and
                    // the status appears in the message, e.g. Unexpected code 404.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        message.obj = new Object[]{callback, new IOException("Unexpected code " + response.code())};
                        message.arg1 = NETWORK_REQUEST_FAILED;
                        handler.sendMessage(message);
                        return;
                    }
                    // string() reads the whole body on this background thread; only the text
                    // crosses to the handler, where the JSON parsing happens.
                    message.obj = new Object[]{callback, response.body().string()};
                    message.arg1 = NETWORK_REQUEST_SUCCESSED;
                    handler.sendMessage(message);
                } catch (IOException e)
                {
                    e.printStackTrace();
                    message.obj = new Object[]{callback, e};
                    message.arg1 = NETWORK_REQUEST_FAILED;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Sends bizData as text parts and each fileData entry as a file part under its map key; either
     * map may be null or empty.
     */
    protected void postMultipartRequest(String url, Map<String, File> fileData, final Callback<JSONObject> callback, Map<String, String> bizData) {
        this.mCallback = callback;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Forces a multipart body even when there are no files, so text-only calls such as the
        // nickname change still post multipart.
        params.setForceMultipartEntityContentType(true);
        // 业务数据处理
        if (bizData != null && !bizData.isEmpty()) {
            for (String key : bizData.keySet()) {
                params.put(key, bizData.get(key));
            }
        }

        if (fileData != null && !fileData.isEmpty()) {
            for (String key : fileData.keySet()) {
                try {
                    params.put(key, fileData.get(key));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callback.error(e);
                    callback.complete();
                    return;
                }
            }
        }
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The bytes are decoded as UTF-8 and parsed; if decoding throws, success is
                // skipped but complete still runs.
                try {
                    String result = new String(bytes, "utf-8");
                    JSONObject json = JSONObject.parseObject(result);
                    callback.success(json);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                callback.complete();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                callback.error(throwable);
                callback.complete();
            }
        });
    }

    /**解析JSON时使用**/
    public interface Callback<T> {
        Activity getActivity();
        void success(T t);
        void error(Throwable t);
        /** success 或 error 之后调用 **/
        void complete();
    }

    /**postJSON格式数据时调用，header默认为Content-Type=application/x-www-form-urlencoded**/
    protected void postFastJsonRequest(String url, Callback<JSONObject> callback, Map<String, String> bizData) {
        sendRequest(POST_METHOD, url, callback, bizData);
    }

    /**以get方式传递JSON格式数据时调用**/
    protected void getFastJsonRequest(String url, Callback<JSONObject> callback, Map<String, String> bizData) {
        sendRequest(GET_METHOD, url, callback, bizData);
    }

    /**当前请求没有请求参数时调用，postJSON格式数据时调用,**/
    protected void postFastJsonRequest(String url, Callback<JSONObject> callback) {
        sendRequest(POST_METHOD, url, callback, null);
    }

    /**没有参数时使用，以get方式传递JSON格式数据时调用**/
    protected void getFastJsonRequest(String url, Callback<JSONObject> callback) {
        // A null bizData leaves the URL as given, so callers can put their own query string in it.
        sendRequest(GET_METHOD, url, callback, null);
    }

}
