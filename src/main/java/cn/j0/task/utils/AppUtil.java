/*
 * Static helpers for the task app: the role-based home menu, error text, file-extension checks,
 * view intents for attachments, local storage paths, id joining, pinyin conversion, attachment
 * thumbnails, ripple backgrounds and an APK signature check. Attachment paths are all built by
 * getTaskAttachmentPath under external storage, and getPdfFileIntent finds its file through the
 * same naming, so the folder and naming rules there must match how files are saved. The
 * TaskAttachment overloads copy the needed fields into a new Attachment and delegate to the
 * Attachment versions.
 */
package cn.j0.task.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.j0.task.BaseApplication;
import cn.j0.task.dao.bean.Attachment;
import cn.j0.task.dao.bean.HomeItem;
import cn.j0.task.dao.bean.TaskAttachment;
import cn.j0.task.dao.bean.ireader.BookAttachment;
import cn.j0.task.ui.widgets.MaterialRippleLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class AppUtil {

    /**
     * Builds a new list on each call, in menu order: seven action names for a teacher and eight
     * for others. WorkList, MyDoc, MyMirco, Xclass and MyClass appear in both lists.
     */
    public static final List<HomeItem> getOriginalMainMenuList(boolean isTeacher) {
        List<HomeItem> mainMenuItems = new ArrayList<HomeItem>();
        if (isTeacher) {
            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.ArrangementWork"));
            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.WorkList"));
            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.MyDoc"));
            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.MyMirco"));
            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.Xclass"));
            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.MySchedule"));
            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.MyClass"));
        } else {
            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.WorkList"));
            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.MyDoc"));
            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.MyMirco"));
            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.MyWrong"));
            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.Xclass"));

            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.MyWeekly"));
            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.Scanner"));
            mainMenuItems.add(new HomeItem("cn.j0.j0task.action.MainItem.MyClass"));
        }
        return mainMenuItems;
    }

    public static String getFormatMessage(int status, String message) {
        // Puts the status in parentheses after the message, so status 500 with message "timeout"
        // gives "timeout(500)".
        return String.format("%s(%d)", message, status);
    }

    public static String getResponseErrorMessage(Throwable e) {
        // Only in debug mode is the throwable's message appended, with "none" standing in when the
        // throwable itself is null.
        return BaseApplication.getInstance().isDebug() ?
                String.format("网络请求发生故障!(%s)", (e == null ? "none" : e.getMessage())) :
                "网络请求发生故障!";
    }

    public static int getScreenWidth(Context context) {
        // Returns 0 when no context is given, so callers that divide by the width must guard
        // against zero.
        return context != null ? context.getResources().getDisplayMetrics().widthPixels : 0;
    }

    public static boolean isValidRecordType(String extendType) {
        // The match ignores case and covers the whole string, so "MP3" passes, ".mp3" fails, and
        // null throws.
        return Pattern.compile("^(mp3|amr|pcm|m4a)$", Pattern.CASE_INSENSITIVE).matcher(extendType).matches();
    }

    public static boolean isValidImageType(String extendType) {
        // Like the other extension checks, this matches the bare extension without a leading dot,
        // ignoring case, and throws on null.
        return Pattern.compile("^(png|jpg|bmp|gif)$", Pattern.CASE_INSENSITIVE).matcher(extendType).matches();
    }

    public static boolean isValidMicroCourseType(String extendType) {
        return Pattern.compile("^(mp4|rmvb|avi|mpeg|ra|ram|mov|wmv)$", Pattern.CASE_INSENSITIVE).matcher(extendType).matches();
    }

    public static boolean isValidExcelType(String extendType) {
        return Pattern.compile("^(xls|xlsx|xlsm|xltx|xltm|xlsb|xlam)$", Pattern.CASE_INSENSITIVE).matcher(extendType).matches();
    }

    public static boolean isValidPdfType(String extendType) {
        return Pattern.compile("^(pdf)$", Pattern.CASE_INSENSITIVE).matcher(extendType).matches();
    }

    public static boolean isValidPptType(String extendType) {
        return Pattern.compile("^(ppt|pptx|pptm|ppsx|ppsx|potx|potm|ppam)$", Pattern.CASE_INSENSITIVE).matcher(extendType).matches();
    }

    public static boolean isValidWordType(String extendType) {
        return Pattern.compile("^(doc|docx|docm|dotx|dotm)$", Pattern.CASE_INSENSITIVE).matcher(extendType).matches();
    }

    public static boolean isValidAudioType(String extendType) {
        // Accepts the same four extensions as isValidRecordType.
        return Pattern.compile("^(mp3|amr|m4a|pcm)$", Pattern.CASE_INSENSITIVE).matcher(extendType).matches();
    }

    public static boolean isValidFlashType(String extendType) {
        return Pattern.compile("^(swf|flv)$", Pattern.CASE_INSENSITIVE).matcher(extendType).matches();
    }

    /**
     * Always plays from the remote url; unlike the audio intents, it never looks for a local copy.
     */
    public static Intent getVideoFileIntent(Attachment taskAttachment) {
        Uri uri = Uri.parse(taskAttachment.getUrl());
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(uri, "video/*");
        return intent;
    }

    public static Intent getAudioFileIntent(Attachment taskAttachment) {
        Uri uri;
        // Prefers the local file whenever its name is non-blank, without checking that the file
        // exists, and falls back to the url.
        if (!StringUtil.isBlank(taskAttachment.getLocalFullFileName())) {
            uri = Uri.fromFile(new File(taskAttachment.getLocalFullFileName()));
        } else {
            uri = Uri.parse(taskAttachment.getUrl());
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(uri, "audio/*");
        return intent;
    }

    /**
     * Same choice of local path over url as the Attachment version, applied to a book attachment.
     */
    public static Intent getAudioFileIntent(BookAttachment bookAttachment) {
        Uri uri;
        if (!StringUtil.isBlank(bookAttachment.getLocalFullFileName())) {
            uri = Uri.fromFile(new File(bookAttachment.getLocalFullFileName()));
        } else {
            uri = Uri.parse(bookAttachment.getUrl());
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(uri, "audio/*");
        return intent;
    }

    public static Intent getPdfFileIntent(Attachment taskAttachment) {
        // The path comes from the item id and the url's extension, as downloadAttachment saves it,
        // not getLocalFullFileName. Returns null when that file is absent, so callers must check
        // before starting.
        String ext = taskAttachment.getUrl().substring(taskAttachment.getUrl().lastIndexOf(".") + 1);
        String filePath = AppUtil.getTaskAttachmentLocalFullFileName(taskAttachment.getItemId(), ext);
        File file = new File(filePath);
        if (file.exists()) {
            Uri path = Uri.fromFile(file);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            // FLAG_ACTIVITY_NEW_TASK allows the intent to be started from a non-activity Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(path, "application/pdf");
            return intent;
        }
        return null;
    }

    // A TaskAttachment carries the same fields; the Attachment overloads above do the work.
    public static Intent getAudioFileIntent(TaskAttachment taskAttachment) {
        Attachment attachment = new Attachment();
        attachment.setUrl(taskAttachment.getUrl());
        attachment.setLocalFullFileName(taskAttachment.getLocalFullFileName());
        return getAudioFileIntent(attachment);
    }

    public static Intent getPdfFileIntent(TaskAttachment taskAttachment) {
        // Only the item id and url are copied, because the PDF path is derived from just these
        // two.
        Attachment attachment = new Attachment();
        attachment.setItemId(taskAttachment.getItemId());
        attachment.setUrl(taskAttachment.getUrl());
        return getPdfFileIntent(attachment);
    }

    public static String getTaskAttachmentPath(long taskServerId, String folder, String fileExtendName) {
        // Joins the external storage root, the folder, a separator, the id and the extension; for
        // id 42, the "/J0/Task/Attachment/" folder and "png", the path ends in
        // "/J0/Task/Attachment//42.png".
        return String.format("%s%s%s%s.%s", Environment.getExternalStorageDirectory().getAbsolutePath(), folder, File.separator, taskServerId, fileExtendName);
    }

    public static String getTaskAttachmentLocalFullFileName(long taskServerId, String fileExtendName) {
        // Each helper below differs only in its subfolder, so ids of different kinds cannot
        // collide with each other's files.
        return AppUtil.getTaskAttachmentPath(taskServerId, "/J0/Task/Attachment/", fileExtendName);
    }

    public static String getTaskAttachmentCoverLocalFullFileName(long taskServerId, String fileExtendName) {
        return AppUtil.getTaskAttachmentPath(taskServerId, "/J0/Task/Attachment/Cover/", fileExtendName);
    }

    public static String getTaskAttachmentRecordLocalFullFileName(long taskServerId, String fileExtendName) {
        return AppUtil.getTaskAttachmentPath(taskServerId, "/J0/Task/Attachment/Record/", fileExtendName);
    }

    public static String getTaskAttachmentVideoLocalFullFileName(long taskServerId, String fileExtendName) {
        return AppUtil.getTaskAttachmentPath(taskServerId, "/J0/Task/Attachment/Video/", fileExtendName);
    }

    public static String getCommentCoverLocalFullFileName(long commentServerId, String fileExtendName) {
        // Comment images use the comment id in place of a task id, with the same naming in their
        // own folders.
        return AppUtil.getTaskAttachmentPath(commentServerId, "/J0/Task/Attachment/CommentImageCover/", fileExtendName);
    }

    public static String getCommentLocalFullFileName(long commentServerId, String fileExtendName) {
        return AppUtil.getTaskAttachmentPath(commentServerId, "/J0/Task/Attachment/CommentImage/", fileExtendName);
    }

    public static String getIdsString(List<Integer> ids) {
        // Null or empty input gives an empty string; otherwise the ids are joined with commas.
        if (ids != null && !ids.isEmpty()) {
            return getIdsString(ids, ",");
        }
        return "";
    }

    public static String getIdsString(List<Integer> ids, String splitChar) {
        // The separator goes only between items, so [3, 7, 9] joined with ";" gives "3;7;9", and a
        // single id gives just that id.
        if (ids != null && !ids.isEmpty()) {
            StringBuilder result = new StringBuilder();
            final int size = ids.size();
            for (int i = 0; i < size; i++) {
                result.append(ids.get(i));
                if (i < size - 1) {
                    result.append(splitChar);
                }
            }
            return result.toString();
        }
        return "";
    }

    /**
     * 将字符串中的汉字转换为不带声调的小写拼音
     */
    public static String getPingYin(String inputString) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // A null input throws NullPointerException here.
        char[] input = inputString.toCharArray();
        String output = "";

        try {
            for (char curchar : input) {
                // Only characters in the basic CJK range U+4E00 to U+9FA5 are converted; letters,
                // digits and other text are copied through unchanged.
                if (java.lang.Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                    // A character with several readings returns them all, and only the first is
                    // kept; WITH_V writes ü as v.
                    output += temp[0];
                } else
                    output += java.lang.Character.toString(curchar);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // On a format error the text built up to that point is returned, so the output may be
            // partial.
            e.printStackTrace();
        }
        return output;
    }

    /**
     * A null attachment leaves the view untouched.
     */
    public static void setTaskAttachmentImageView(ImageView imageView, Attachment taskAttachment, int targetWidth, int targetHeight) {
        if (taskAttachment != null) {
            Bitmap bitmap;
            // For a positive item id, the local file is shown if it exists and the attachment's
            // cover resource otherwise; any other id loads the local path directly without
            // checking that the file exists.
            if (taskAttachment.getItemId() > 0) {
                String localFullFileName = taskAttachment.getLocalFullFileName();
                //local image exists
                if (!StringUtil.isBlank(localFullFileName) && new File(localFullFileName).exists()) {
                    bitmap = BitmapTools.getSuitableBitmap(localFullFileName, targetWidth, targetHeight);
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(taskAttachment.getLocalCoverResId());
                }
            } else {
                bitmap = BitmapTools.getSuitableBitmap(taskAttachment.getLocalFullFileName(), targetWidth, targetHeight);
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    public static void setTaskAttachmentImageViewCrop(ImageView imageView, Attachment taskAttachment, int targetWidth, int targetHeight) {
        if (taskAttachment != null) {
            Bitmap bitmap;
            if (taskAttachment.getItemId() > 0) {
                String localFullFileName = taskAttachment.getLocalFullFileName();
                //local image exists
                if (!StringUtil.isBlank(localFullFileName) && new File(localFullFileName).exists()) {
                    bitmap = BitmapTools.getSuitableBitmap(localFullFileName, targetWidth, targetHeight);
                    // The decoded bitmap is then scaled and cropped to exactly the target size,
                    // where setTaskAttachmentImageView shows it as decoded.
                    bitmap = BitmapTools.scaleCropToFit(bitmap, targetWidth, targetHeight);
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(taskAttachment.getLocalCoverResId());
                }
            } else {
                bitmap = BitmapTools.getSuitableBitmap(taskAttachment.getLocalFullFileName(), targetWidth, targetHeight);
                bitmap = BitmapTools.scaleCropToFit(bitmap, targetWidth, targetHeight);
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 设置按钮点击效果
     *
     * @param viewGroups viewGroups
     */
    public static void setItemBackground(ViewGroup... viewGroups) {
        for (ViewGroup viewGroup : viewGroups) {
            // Only visible groups get the ripple: 20% alpha over an opaque gray, drawn as an
            // overlay with hover. A null array or element throws.
            if (viewGroup.getVisibility() == View.VISIBLE) {
                MaterialRippleLayout.on(viewGroup).rippleOverlay(true).rippleAlpha(0.2f).rippleColor(0xFF585858).rippleHover(true).create();
            }
        }
    }

    /**
     * 下载的安装包是否为本应用、且与已安装的应用签名相同
     */
    public static boolean isSignedByThisApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // Returns false at once when the archive cannot be read, carries no signatures, or
        // declares a package other than this app's.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same count and order of signatures in both packages, so a
            // differing or reordered set is rejected.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Reached if this package's own info cannot be found, and treated as no match.
            return false;
        }
    }
}
