/*
 * 服务器替身 (stand-in for the oral-evaluation service that the app's own SDK,
 * cn.gardario.oraleval.sdk, streams the student's reading to; the app reaches it as
 * http://scores.example/oraleval/eval.json).
 *
 * POST multipart: text (the sentence to read), type (classifier alias), rate (sample rate),
 * audio (16-bit little-endian mono PCM). It scores the audio it receives against the text: the
 * words of the text are laid over the spoken part of the recording in proportion to their length,
 * and each word scores (0-5) by how much of its stretch is voiced, how loud it is and whether the
 * reading pace fits the text's length. Silence scores 0. Answer:
 * {"status":200,"score":0-100,"sentenceResult":[{"content":word,"score":0-5},...]}.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OralEvalArea {

    /** 每个汉字是一个词；其他文字按字母、数字和撇号连成的串分词 */
    private static final Pattern WORD = Pattern.compile("\\p{IsHan}|[\\p{L}\\p{N}']+");
    /** 高于此均方根值（约 -36 dBFS）的 20ms 帧算作有语音 */
    private static final double VOICE_RMS = 500;
    /** 这个响度（约 -21 dBFS）及以上算作足够响亮 */
    private static final double GOOD_RMS = 3000;

    public static void install() {
        StubServer.route("/oraleval/eval.json", new StubServer.Handler() {
            public JSONObject handle(Req req) {
                return evaluate(req);
            }
        });
    }

    static JSONObject evaluate(Req req) {
        String text = req.need("text");
        int rate = req.intParam("rate", 16000);
        Req.Upload audio = req.file("audio");
        if (audio == null) {
            return StubServer.fail(400, "缺少音频");
        }
        if (rate < 1000) {
            return StubServer.fail(400, "采样率不正确");
        }
        List<String> words = new ArrayList<String>();
        Matcher m = WORD.matcher(text.toLowerCase(Locale.ROOT));
        while (m.find()) {
            words.add(m.group());
        }

        double[] frames = frameRms(audio.bytes, rate / 50);
        double[] scores = scoreWords(words, frames);

        JSONArray sentenceResult = new JSONArray();
        double sum = 0;
        for (int i = 0; i < words.size(); i++) {
            JSONObject word = new JSONObject(true);
            word.put("content", words.get(i));
            word.put("score", Math.round(scores[i] * 10) / 10.0);
            sentenceResult.add(word);
            sum += scores[i];
        }
        JSONObject json = StubServer.ok();
        json.put("score", words.isEmpty() ? 0 : (int) Math.round(sum / words.size() * 20));
        json.put("sentenceResult", sentenceResult);
        return json;
    }

    /** 每帧（frameSamples 个样本）的均方根值 */
    private static double[] frameRms(byte[] pcm, int frameSamples) {
        int samples = pcm.length / 2;
        int count = samples / frameSamples;
        double[] frames = new double[count];
        for (int f = 0; f < count; f++) {
            double sum = 0;
            for (int i = f * frameSamples; i < (f + 1) * frameSamples; i++) {
                int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
                sum += (double) sample * sample;
            }
            frames[f] = Math.sqrt(sum / frameSamples);
        }
        return frames;
    }

    private static double[] scoreWords(List<String> words, double[] frames) {
        double[] scores = new double[words.size()];
        int first = -1;
        int last = -1;
        for (int f = 0; f < frames.length; f++) {
            if (frames[f] >= VOICE_RMS) {
                if (first < 0) {
                    first = f;
                }
                last = f;
            }
        }
        if (words.isEmpty() || first < 0) {
            return scores;
        }

        // 每个词预计的朗读时长（帧）：0.2 秒加每个字符 0.05 秒
        double[] expected = new double[words.size()];
        double expectedTotal = 0;
        for (int i = 0; i < words.size(); i++) {
            expected[i] = (0.2 + 0.05 * words.get(i).length()) * 50;
            expectedTotal += expected[i];
        }
        int spoken = last - first + 1;
        // 语速：说话的时长是预计的 0.6 到 1.8 倍之间为正常，太快或太慢都扣分
        double ratio = spoken / expectedTotal;
        double pace = ratio < 0.6 ? ratio / 0.6 : ratio > 1.8 ? 1.8 / ratio : 1.0;

        double start = first;
        for (int i = 0; i < words.size(); i++) {
            double end = start + spoken * expected[i] / expectedTotal;
            int from = (int) Math.floor(start);
            int to = Math.max(from + 1, (int) Math.ceil(end));
            int voiced = 0;
            double loudness = 0;
            for (int f = from; f < to && f < frames.length; f++) {
                if (frames[f] >= VOICE_RMS) {
                    voiced++;
                    loudness += frames[f];
                }
            }
            double voicedShare = (double) voiced / (to - from);
            double loud = voiced == 0 ? 0 : Math.min(1.0, loudness / voiced / GOOD_RMS);
            scores[i] = 5 * Math.min(1.0, voicedShare / 0.7) * (0.5 + 0.5 * loud) * pace;
            start = end;
        }
        return scores;
    }
}
