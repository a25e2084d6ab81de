/*
 * Maps a bare file extension to a MIME type through a static table that is filled once when the
 * class loads. Lookups lower-case their input first, and an extension missing from the table gives
 * null.
 */
package cn.j0.task.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 扩展名与 MIME 类型的对应
 */
public class MimeUtil {

    /**
     * All keys are lower case, which the lookup depends on: an upper-case key added here would
     * never match. Several extensions share one type, e.g. htm and html both give text/html.
     */
    private static final Map<String, String> EXTENSION_TO_MIME = new HashMap<String, String>();

    static {
        add("txt", "text/plain");
        add("htm", "text/html");
        add("html", "text/html");
        add("xml", "text/xml");
        add("pdf", "application/pdf");
        add("doc", "application/msword");
        add("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        add("xls", "application/vnd.ms-excel");
        add("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        add("ppt", "application/vnd.ms-powerpoint");
        add("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        add("zip", "application/zip");
        add("rar", "application/x-rar-compressed");
        add("apk", "application/vnd.android.package-archive");
        add("jpg", "image/jpeg");
        add("jpeg", "image/jpeg");
        add("png", "image/png");
        add("gif", "image/gif");
        add("bmp", "image/bmp");
        add("webp", "image/webp");
        add("mp3", "audio/mpeg");
        add("wav", "audio/x-wav");
        add("amr", "audio/amr");
        add("aac", "audio/aac");
        add("m4a", "audio/mp4");
        add("ogg", "audio/ogg");
        add("mp4", "video/mp4");
        add("3gp", "video/3gpp");
        add("avi", "video/x-msvideo");
        add("flv", "video/x-flv");
        add("mov", "video/quicktime");
        add("wmv", "video/x-ms-wmv");
        add("rmvb", "application/vnd.rn-realmedia-vbr");
        add("mkv", "video/x-matroska");
    }

    /**
     * put replaces any earlier entry, so if an extension is added twice, the later type wins.
     */
    private static void add(String extension, String mimeType) {
        EXTENSION_TO_MIME.put(extension, mimeType);
    }

    /**
     * The private constructor prevents instances, so the class is used only through its static
     * method.
     */
    private MimeUtil() {
    }

    /**
     * 由扩展名（不带点，不区分大小写）得到 MIME 类型，未知时返回 null
     */
    public static String guessMimeTypeFromExtension(String extension) {
        if (extension == null || extension.length() == 0) {
            return null;
        }
        // Locale.US keeps case folding independent of the device locale. Under a Turkish locale
        // "GIF" would lower-case to a dotless i and miss "gif". An input with a leading dot, such
        // as ".png", finds nothing and returns null.
        return EXTENSION_TO_MIME.get(extension.toLowerCase(Locale.US));
    }
}
