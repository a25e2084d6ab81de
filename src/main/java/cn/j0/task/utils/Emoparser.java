/*
 * A lazily created singleton holding a fixed table that maps codes to emoji. emoCharsequence scans
 * the text with a regex for bracketed tokens of 1 to 4 characters and swaps each token found in
 * the table, copying everything else unchanged.
 */
package cn.j0.task.utils;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析：把评论文字中的表情代码（如 [微笑]）换成对应的 emoji 字符，其余文字原样保留
 * Unknown codes in brackets are left as they are.
 */
public class Emoparser {

    private static Emoparser instance;

    /**
     * Matches '[' followed by 1 to 4 non-bracket characters and then ']'; longer codes are never
     * matched, so every key in the table must fit that length.
     */
    private static final Pattern EMO_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");

    /**
     * Filled once in the constructor and only read after that.
     */
    private final Map<String, String> emoMap = new LinkedHashMap<String, String>();

    private Emoparser(Context context) {
        emoMap.put("[微笑]", "\uD83D\uDE42");
        emoMap.put("[大笑]", "\uD83D\uDE04");
        emoMap.put("[哈哈]", "\uD83D\uDE06");
        emoMap.put("[害羞]", "\uD83D\uDE0A");
        emoMap.put("[可爱]", "\uD83D\uDE0B");
        emoMap.put("[色]", "\uD83D\uDE0D");
        emoMap.put("[酷]", "\uD83D\uDE0E");
        emoMap.put("[得意]", "\uD83D\uDE0F");
        emoMap.put("[疑问]", "\uD83E\uDD14");
        emoMap.put("[流泪]", "\uD83D\uDE22");
        emoMap.put("[大哭]", "\uD83D\uDE2D");
        emoMap.put("[发怒]", "\uD83D\uDE20");
        emoMap.put("[惊讶]", "\uD83D\uDE2E");
        emoMap.put("[睡]", "\uD83D\uDE34");
        emoMap.put("[赞]", "\uD83D\uDC4D");
        emoMap.put("[鼓掌]", "\uD83D\uDC4F");
        emoMap.put("[OK]", "\uD83D\uDC4C");
        emoMap.put("[握手]", "\uD83E\uDD1D");
        emoMap.put("[爱心]", "\u2764\uFE0F");
        emoMap.put("[玫瑰]", "\uD83C\uDF39");
    }

    /**
     * synchronized stops two threads from creating two instances; only the first caller's context
     * reaches the constructor.
     */
    public static synchronized Emoparser getInstance(Context context) {
        if (instance == null) {
            instance = new Emoparser(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The text with every known code replaced; null gives an empty text.
     */
    public CharSequence emoCharsequence(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = EMO_PATTERN.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String emo = emoMap.get(matcher.group());
            // quoteReplacement keeps any $ or backslash in the replacement literal; for example
            // "[abc]" is not in the table and is put back as it was.
            matcher.appendReplacement(result, Matcher.quoteReplacement(emo != null ? emo : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
