/*
 * Static helpers for file housekeeping and display: closing streams without throwing, deleting or
 * emptying directory trees, turning durations and byte counts into readable text, splitting paths
 * into name and extension, building a view intent for a file, and copying a stream into a file.
 * getOpenFileIntent asks getFileMimeType, which relies on getFileExtName, so the extension parsing
 * decides which MIME type the intent carries. No state is kept between calls.
 */
package cn.j0.task.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * Successive powers of 1024, from 1024^1 for KB up to 1024^5 for PB; getNiceFileSize divides
     * by these, so sizes are binary units.
     */
    public static final long UNIT_KB = 1024;
    public static final long UNIT_MB = 1048576;
    public static final long UNIT_GB = 1073741824;
    public static final long UNIT_TB = 1099511627776L;
    public static final long UNIT_PB = 1125899906842624L;

    /**
     * Null is ignored, and a failing close is only printed, so callers can use this in finally
     * blocks without a nested try.
     */
    public static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Depth-first: children are removed before the directory itself, because File.delete refuses a
     * non-empty directory. It stops and returns false at the first entry that cannot be removed,
     * leaving the rest in place. A plain file is simply deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Unlike deleteDir, this removes only files: subdirectories are emptied recursively but kept,
     * as is dir itself. A non-directory argument returns true without touching anything; the first
     * file that cannot be deleted returns false.
     */
    public static boolean cleanUpDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; i++) {
                File file = children[i];
                if (file.isFile()) {
                    if (!file.delete()) {
                        return false;
                    }
                } else if (file.isDirectory()) {
                    if (!cleanUpDir(file)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 根据时间的长度，来获取一个标准化的时间<br>
     * 格式为：X时X分X秒
     *
     * @param time 毫秒
     * @return 返回标准化的时间格式
     */
    public static String getNiceMetaDuration(long time) {
        // Milliseconds are truncated to whole seconds first, so 999 ms gives "0秒". Examples: 45000
        // gives "45秒", 120000 gives "2分", 125000 gives "2分5秒", and 3725000 (3725 s) gives
        // "1时2分5秒".
        long temp = time / 1000;
        String result;
        if (temp == 0) {
            result = "0秒";
        } else if (temp < 60) {
            result = temp + "秒";
        } else if (temp >= 60 && temp < 3600) {
            // Here temp is below 3600, so the modulo leaves it unchanged and this is simply whole
            // minutes.
            int minute = (int) (temp % 3600) / 60;
            int second = (int) (temp % 60);
            if (second == 0) {
                result = minute + "分";
            } else {
                result = minute + "分" + second + "秒";
            }
        } else if (temp >= 3600) {
            // From one hour up, minutes and seconds are always printed, even when zero: 3600000 ms
            // gives "1时0分0秒".
            int hour = (int) (temp) / 3600;
            int minute = (int) (temp % 3600) / 60;
            int second = (int) (temp % 60);
            result = hour + "时" + minute + "分" + second + "秒";
        } else {
            result = "";
        }
        return result;
    }

    /**
     * 文件大小转换
     */
    public static String getNiceFileSize(long size) {
        String result;
        // Zero and negative sizes return "0" with no unit. Otherwise the largest unit not
        // exceeding the size is picked and two decimals are kept, e.g. 1536 gives "1.50KB" and
        // 1023 gives "1023B".
        if (size <= 0) {
            result = "0";
        } else {
            DecimalFormat df = new DecimalFormat("#0.00");
            if (size >= UNIT_TB) {
                result = df.format(size / (double) UNIT_TB) + "TB";
            } else if (size >= UNIT_GB) {
                result = df.format(size / (double) UNIT_GB) + "GB";
            } else if (size >= UNIT_MB) {
                result = df.format(size / (double) UNIT_MB) + "MB";
            } else if (size >= UNIT_KB) {
                result = df.format(size / (double) UNIT_KB) + "KB";
            } else {
                result = size + "B";
            }
        }

        return result;
    }

    /**
     * 安全删除文件
     */
    public static boolean deleteFileSafe(File file) {
        // Returns true once an existing regular file is found, whatever delete reports; null, a
        // directory or a missing path returns false.
        if (file != null && file.isFile() && file.exists()) {
            file.delete();
            return true;
        }

        return false;
    }

    /**
     * 创建目录, 若为文件则创建其父目录
     */
    public static boolean mkdirs(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            if (!file.exists())
                file.mkdirs();
        } else {
            // For any File that is not an existing directory, the parent path is what gets
            // created, so the File itself is never made into a directory here.
            File path = new File(file.getParent());
            if (!path.exists()) {
                path.mkdirs();
            }
        }
        return true;
    }

    /**
     * 得到可打开文件的intent
     *
     * @param file 文件
     * @return 文件Intent
     */
    public static Intent getOpenFileIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        String type = getFileMimeType(file);
        if (StringUtil.isBlank(type)) {
            type = "*/*";
        }
        intent.setDataAndType(uri, type);
        return intent;
    }

    /**
     * 得到可打开文件的intent
     *
     * @param fileName 文件
     * @return 文件Intent
     */
    public static Intent getOpenFileIntent(String fileName) {
        File file = new File(fileName);
        return getOpenFileIntent(file);
    }

    /**
     * 获取文件的MIME类型
     *
     * @param file 文件
     * @return MIME类型
     */
    public static String getFileMimeType(File file) {
        String result = "";
        if (file == null) {
            result = "";
        } else {
            String fileName = file.getAbsolutePath();
            // The extension is lowercased before the lookup, so "PHOTO.JPG" and "photo.jpg" give
            // the same type; a blank result is normalised to "".
            String extension = getFileExtName(fileName).toLowerCase();
            String type = MimeUtil.guessMimeTypeFromExtension(extension);
            if (StringUtil.isBlank(type)) {
                type = "";
            }
            result = type;
        }

        return result;
    }

    /**
     * 获取文件扩展名
     *
     * @param fileName 文件路径
     * @return 扩展名
     */
    public static String getFileExtName(String fileName) {
        String extName = "";
        if (StringUtil.isBlank(fileName)) {
            fileName = "";
        } else {
            fileName = fileName.trim();
            // Both / and \ count as separators, and only the last segment is searched for a dot,
            // so a dot in a folder name is ignored. Java's split drops trailing empty parts, so
            // "a/b/" looks at "b".
            String[] split = fileName.split("[\\\\/]");
            String toSort = split[split.length - 1];
            int indexExtName = toSort.lastIndexOf(".");
            if (indexExtName == -1) {
                fileName = "";
            } else {
                fileName = toSort.substring(indexExtName + 1);
                // Anything after # or ? is cut off, so a URL like "x/c.tar.gz?v=1" yields "gz".
                split = fileName.split("[#?]");

                fileName = split[0];
            }
        }
        extName = fileName;
        return extName;
    }

    /**
     * 获取不带扩展名的文件名
     *
     * @param fileName 文件路径
     * @return 文件名
     */
    public static String getFileName(String fileName) {
        String name = "";
        if (StringUtil.isBlank(fileName)) {
            fileName = "";
        } else {
            fileName = fileName.trim();
            String[] split = fileName.split("[\\\\/]");
            name = split[split.length - 1];
            // Only the text after the last dot is removed: "dir/report.final.pdf" gives
            // "report.final", and ".nomedia" gives "".
            int last = name.lastIndexOf(".");
            if (last != -1) {
                name = name.substring(0, last);
            }
        }
        return name;
    }

    /**
     * 获取带扩展名的文件名
     *
     * @param fileName 文件路径
     * @return 文件名
     */
    public static String getFileNameWithExt(String fileName) {
        String name = "";
        if (StringUtil.isBlank(fileName)) {
            fileName = "";
        } else {
            fileName = fileName.trim();
            // Returns the last path segment as is, e.g. "a\b/c.txt" gives "c.txt".
            String[] split = fileName.split("[\\\\/]");
            name = split[split.length - 1];
        }
        return name;
    }

    /**
     * 将输入流写入文件
     *
     * @param inputStream 输入流
     * @param file        文件
     * @return 是否写入成功
     */
    public static boolean writeToFile(InputStream inputStream, File file) {
        // Copies in 2048-byte chunks until read returns -1; an existing file is overwritten.
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        boolean success = false;
        try {
            fos = new FileOutputStream(file);
            while ((len = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            // Reached only after the whole stream is copied, so any exception leaves the result
            // false, and a partly written file may remain.
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                // The caller's input stream is closed here too, whether or not the copy succeeded,
                // so it must not be reused after this call.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }
}
