/*
 * 服务器替身 (stand-in for the app's server at http://api.example/ and its other host names).
 * A small program of its own: JDK com.sun.net.httpserver + fastjson, in-memory, seeded from
 * stubs/server/seed.json. Every answer is one JSON object with HTTP 200: "status" 200 on
 * success, "message" on failure; unknown paths answer {"status":404,...}.
 *
 * Run: java -cp <classes>:<fastjson jar> stubserver.StubServer [port] [seed.json]
 *      (or -Dstub.port=... -Dstub.seed=...; defaults 80 and stubs/server/seed.json)
 *
 * Each area of the app adds its endpoints in a class of its own (see AccountArea) with
 * route(path, handler) calls, installed in installAreas() below.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** 接口处理方法: 读请求参数, 返回应答 JSON (status 200 已由 ok() 填好) */
    public interface Handler {
        JSONObject handle(Req req) throws Exception;
    }

    /** 处理方法抛出它表示失败应答: {"status":status,"message":message} */
    public static class Fail extends RuntimeException {
        public final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** 上传文件和种子图片都以这个地址开头 */
    public static final String BASE_URL = "http://api.example";

    private static final Map<String, Handler> routes = new HashMap<String, Handler>();

    /** 应答不是 JSON 的接口 (升级检查、崩溃日志的 XML, 积分规则的 HTML): 返回应答正文 */
    public interface TextHandler {
        String handle(Req req) throws Exception;
    }

    private static final Map<String, TextHandler> textRoutes = new HashMap<String, TextHandler>();
    private static final Map<String, String> textTypes = new HashMap<String, String>();

    /** contentType 如 "text/xml;charset=UTF-8" */
    public static void routeText(String path, String contentType, TextHandler handler) {
        textRoutes.put(path, handler);
        textTypes.put(path, contentType);
    }

    private static File seedFile;

    private static State state;

    public static void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** 成功应答 */
    public static JSONObject ok() {
        JSONObject json = new JSONObject(true);
        json.put("status", 200);
        json.put("message", "操作成功");
        return json;
    }

    /** 失败应答 */
    public static JSONObject fail(int status, String message) {
        JSONObject json = new JSONObject(true);
        json.put("status", status);
        json.put("message", message);
        return json;
    }

    private static void installAreas() {
        route("/__ping", new Handler() {
            public JSONObject handle(Req req) {
                return ok();
            }
        });
        route("/__reset", new Handler() {
            public JSONObject handle(Req req) {
                state = State.load(seedFile);
                return ok();
            }
        });
        AccountArea.install();
        PointArea.install();
        SoftwareArea.install();
        TaskArea.install();
        OralEvalArea.install();
        MessageArea.install();
        IReaderArea.install();
        NoteArea.install();
        WeeklyArea.install();
        ScheduleArea.install();
        ClassArea.install();
        // 课堂记录和个人文档: 在 ClassArea (改名、删除同路径) 和 ScheduleArea (按日期的课堂记录) 之后
        XClassArea.install();
        DocArea.install();
        TeacherTaskArea.install();
        ReplyArea.install();
        // 其他领域(任务、单词、课文……)在这里加上各自的 install()
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "80"));
        seedFile = new File(args.length > 1 ? args[1] : System.getProperty("stub.seed", "stubs/server/seed.json"));
        state = State.load(seedFile);
        installAreas();

        HttpHandler handler = new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        // the loopback address stubs/hosts points the app's host names at (-Dstub.host, default 127.0.0.1)
        String host = System.getProperty("stub.host", "127.0.0.1");
        HttpServer v4 = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 50);
        v4.createContext("/", handler);
        v4.setExecutor(Executors.newCachedThreadPool());
        v4.start();
        if ("127.0.0.1".equals(host)) try {
            HttpServer v6 = HttpServer.create(new InetSocketAddress(InetAddress.getByName("::1"), port), 50);
            v6.createContext("/", handler);
            v6.setExecutor(Executors.newCachedThreadPool());
            v6.start();
        } catch (IOException e) {
            // 本机没有 IPv6 回环地址时只听 127.0.0.1
        }
        System.out.println("stub server listening on port " + port + ", seed " + seedFile.getAbsolutePath());
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] body;
            String contentType;
            synchronized (StubServer.class) {
                State.StoredFile file = state.file(path);
                if (file != null) {
                    body = file.bytes;
                    contentType = file.contentType;
                    System.out.println(exchange.getRequestMethod() + " " + path + " -> file");
                } else if (textRoutes.containsKey(path)) {
                    Req req = new Req(exchange, state);
                    String text;
                    try {
                        text = textRoutes.get(path).handle(req);
                    } catch (Exception e) {
                        e.printStackTrace();
                        text = "服务器错误: " + e;
                    }
                    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + req.params() + " -> " + text);
                    body = text.getBytes(StandardCharsets.UTF_8);
                    contentType = textTypes.get(path);
                } else {
                    Req req = null;
                    JSONObject answer;
                    Handler handler = routes.get(path);
                    try {
                        req = new Req(exchange, state);
                        if (handler == null) {
                            answer = fail(404, "接口不存在: " + path);
                        } else {
                            answer = handler.handle(req);
                        }
                    } catch (Fail f) {
                        answer = fail(f.status, f.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        answer = fail(500, "服务器错误: " + e);
                    }
                    String text = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect);
                    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                            + (req != null ? req.params() : "") + " -> " + text);
                    body = text.getBytes(StandardCharsets.UTF_8);
                    contentType = "application/json;charset=UTF-8";
                }
            }
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }
}
