/*
 * Stand-in for the iFlytek cloud speech evaluator (SpeechEvaluator). There is no cloud service
 * behind it: it records the microphone itself (AudioRecord, 16 kHz mono 16-bit) while
 * evaluating, writes the recording as a WAV file to "ise_audio_path" when that is set, and scores
 * the recording on its own from what was heard:
 *   - the speech span (from the first to the last 100 ms stretch louder than about -40 dBFS)
 *     against the time the text takes to read (300 ms + 80 ms per letter or digit), and
 *   - the loudness of the speech (-40 dBFS scores nothing, -15 dBFS and louder score fully),
 * weighted 7 to 3, on a 0 to 5 scale with one decimal. A recording with no speech at all ends in
 * onError instead of a result.
 *
 * The result (EvaluatorResult.getResultString) is XML of this form, positions in 10 ms frames:
 *   <?xml version="1.0" encoding="utf-8"?>
 *   <xml_result>
 *   <read_sentence lan="en">
 *   <rec_paper>
 *   <read_chapter content="apple" beg_pos="12" end_pos="85" word_count="1" total_score="4.2"/>
 *   </rec_paper>
 *   </read_sentence>
 *   </xml_result>
 * (the element under xml_result is named after the "category" parameter; lan is "en" for the
 * language "en_us", "cn" otherwise).
 *
 * Parameters read: language, category, vad_bos (ms of leading silence before giving up),
 * vad_eos (ms of silence after speech that ends the recording), speech_timeout (ms, -1 for no
 * limit), ise_audio_path. All listener calls arrive on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SpeechEvaluator {

    private static final int SAMPLE_RATE = 16000;
    private static final int CHUNK_SAMPLES = SAMPLE_RATE / 10;
    /** A chunk whose RMS reaches this (about -40 dBFS) counts as speech. */
    private static final double SPEECH_RMS = 328;

    private static final int ERROR_EMPTY_TEXT = 1;
    private static final int ERROR_AUDIO_RECORD = 2;
    private static final int ERROR_AUDIO_FILE = 3;
    private static final int ERROR_NO_SPEECH = 4;

    private final Map<String, String> parameters = new HashMap<String, String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Session session;

    private SpeechEvaluator() {
    }

    /**
     * Nothing needs loading, so a given listener is told at once that the evaluator is ready.
     */
    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        SpeechEvaluator evaluator = new SpeechEvaluator();
        if (listener != null) {
            listener.onInit(0);
        }
        return evaluator;
    }

    /**
     * Sets a parameter for the following evaluations; a null value removes it.
     */
    public void setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
    }

    /**
     * Starts recording and evaluating the reading of text. params may add "key=value" settings,
     * separated by commas, for this evaluation only. A running evaluation is dropped without a
     * result.
     */
    public void startEvaluating(String text, String params, EvaluatorListener listener) {
        if (session != null) {
            session.cancel();
        }
        Map<String, String> settings = new HashMap<String, String>(parameters);
        if (!TextUtils.isEmpty(params)) {
            for (String pair : params.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    settings.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        session = new Session(text, settings, listener);
        if (TextUtils.isEmpty(text)) {
            session.fail(ERROR_EMPTY_TEXT, "评测文本为空");
            return;
        }
        session.start();
    }

    /**
     * True while the microphone is being recorded for an evaluation.
     */
    public boolean isEvaluating() {
        Session current = session;
        return current != null && current.recording;
    }

    /**
     * Ends the recording; the result (or error) for what was recorded follows.
     */
    public void stopEvaluating() {
        Session current = session;
        if (current != null) {
            current.stopRequested = true;
        }
    }

    /**
     * Ends any evaluation without a result and lets the evaluator go.
     */
    public void destroy() {
        if (session != null) {
            session.cancel();
            session = null;
        }
    }

    private static int intSetting(Map<String, String> settings, String key, int defaultValue) {
        String value = settings.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static String escapeXml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * One evaluation: records on its own thread, then scores and reports on the main thread.
     */
    private class Session extends Thread {
        private final String text;
        private final Map<String, String> settings;
        private final EvaluatorListener listener;

        volatile boolean recording = true;
        volatile boolean stopRequested;
        private volatile boolean cancelled;

        private long totalSamples;
        private long firstSpeechSample = -1;
        private long lastSpeechSample = -1;
        private long speechSamples;
        private double speechSumSquares;

        Session(String text, Map<String, String> settings, EvaluatorListener listener) {
            this.text = text;
            this.settings = settings;
            this.listener = listener;
        }

        void cancel() {
            cancelled = true;
            stopRequested = true;
        }

        @Override
        public void run() {
            int bosMs = intSetting(settings, "vad_bos", 5000);
            int eosMs = intSetting(settings, "vad_eos", 1800);
            int timeoutMs = intSetting(settings, "speech_timeout", -1);
            String audioPath = settings.get("ise_audio_path");

            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(minBuffer, CHUNK_SAMPLES * 4));
            } catch (RuntimeException e) {
                fail(ERROR_AUDIO_RECORD, "录音设备不可用");
                return;
            }
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                fail(ERROR_AUDIO_RECORD, "录音设备不可用");
                return;
            }

            WavFile wav = null;
            if (!TextUtils.isEmpty(audioPath)) {
                try {
                    wav = new WavFile(audioPath);
                } catch (IOException e) {
                    record.release();
                    fail(ERROR_AUDIO_FILE, "无法写入录音文件");
                    return;
                }
            }

            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                record.release();
                closeQuietly(wav);
                fail(ERROR_AUDIO_RECORD, "录音设备不可用");
                return;
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onBeginOfSpeech();
                }
            });

            boolean readFailed = false;
            boolean writeFailed = false;
            short[] chunk = new short[CHUNK_SAMPLES];
            long startNanos = System.nanoTime();
            while (!stopRequested) {
                int n = record.read(chunk, 0, chunk.length);
                if (n < 0) {
                    readFailed = true;
                    break;
                }
                if (n == 0) {
                    sleepQuietly(10);
                    continue;
                }
                final byte[] pcm = toBytes(chunk, n);
                if (wav != null && !writeFailed) {
                    try {
                        wav.write(pcm);
                    } catch (IOException e) {
                        writeFailed = true;
                    }
                }
                double sumSquares = 0;
                for (int i = 0; i < n; i++) {
                    sumSquares += (double) chunk[i] * chunk[i];
                }
                double rms = Math.sqrt(sumSquares / n);
                if (rms >= SPEECH_RMS) {
                    if (firstSpeechSample < 0) {
                        firstSpeechSample = totalSamples;
                    }
                    lastSpeechSample = totalSamples + n;
                    speechSamples += n;
                    speechSumSquares += sumSquares;
                }
                totalSamples += n;
                final int volume = volumeOf(rms);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVolumeChanged(volume, pcm);
                    }
                });

                long audioMs = totalSamples * 1000 / SAMPLE_RATE;
                if (firstSpeechSample < 0 && bosMs > 0 && audioMs >= bosMs) {
                    break;
                }
                if (firstSpeechSample >= 0 && eosMs > 0
                        && (totalSamples - lastSpeechSample) * 1000 / SAMPLE_RATE >= eosMs) {
                    break;
                }
                if (timeoutMs > 0 && audioMs >= timeoutMs) {
                    break;
                }
                // Keep to the pace of real time, as a microphone does.
                long aheadMs = audioMs - (System.nanoTime() - startNanos) / 1000000L;
                if (aheadMs > 0) {
                    sleepQuietly(aheadMs);
                }
            }

            record.stop();
            record.release();
            if (wav != null) {
                try {
                    wav.close();
                } catch (IOException e) {
                    writeFailed = true;
                }
            }
            recording = false;
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onEndOfSpeech();
                }
            });

            if (readFailed) {
                fail(ERROR_AUDIO_RECORD, "录音读取失败");
            } else if (writeFailed) {
                fail(ERROR_AUDIO_FILE, "无法写入录音文件");
            } else if (firstSpeechSample < 0) {
                fail(ERROR_NO_SPEECH, "没有检测到声音");
            } else {
                final EvaluatorResult result = new EvaluatorResult(resultXml());
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result, true);
                    }
                });
            }
        }

        void fail(int code, String description) {
            recording = false;
            final SpeechError error = new SpeechError(code, description);
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        }

        /**
         * Runs r on the main thread, unless this evaluation has been dropped by then.
         */
        private void deliver(final Runnable r) {
            if (listener == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        r.run();
                    }
                }
            });
        }

        private String resultXml() {
            int letters = 0;
            int words = 0;
            boolean inWord = false;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isLetterOrDigit(c)) {
                    letters++;
                }
                if (Character.isWhitespace(c)) {
                    inWord = false;
                } else if (!inWord) {
                    inWord = true;
                    words++;
                }
            }
            double expectedMs = 300 + 80 * Math.max(letters, 1);
            double spanMs = (lastSpeechSample - firstSpeechSample) * 1000.0 / SAMPLE_RATE;
            double ratio = spanMs / expectedMs;
            double lengthScore = ratio <= 1 ? ratio : Math.max(0, 1 - (ratio - 1) / 3);
            double speechRms = Math.sqrt(speechSumSquares / speechSamples);
            double speechDb = 20 * Math.log10(speechRms / 32768.0);
            double loudnessScore = Math.min(1, Math.max(0, (speechDb + 40) / 25));
            double total = Math.round(50 * (0.7 * lengthScore + 0.3 * loudnessScore)) / 10.0;

            String category = settings.get("category");
            if (TextUtils.isEmpty(category)) {
                category = "read_sentence";
            }
            String lan = "en_us".equals(settings.get("language")) ? "en" : "cn";
            long begPos = firstSpeechSample * 100 / SAMPLE_RATE;
            long endPos = lastSpeechSample * 100 / SAMPLE_RATE;
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<xml_result>\n"
                    + "<" + category + " lan=\"" + lan + "\">\n"
                    + "<rec_paper>\n"
                    + "<read_chapter content=\"" + escapeXml(text) + "\" beg_pos=\"" + begPos
                    + "\" end_pos=\"" + endPos + "\" word_count=\"" + words + "\" total_score=\""
                    + String.format(Locale.US, "%.1f", total) + "\"/>\n"
                    + "</rec_paper>\n"
                    + "</" + category + ">\n"
                    + "</xml_result>\n";
        }
    }

    /** 0 for -60 dBFS and below, 30 for full scale. */
    private static int volumeOf(double rms) {
        if (rms <= 0) {
            return 0;
        }
        double db = 20 * Math.log10(rms / 32768.0);
        return (int) Math.round(Math.min(30, Math.max(0, (db + 60) / 2)));
    }

    private static byte[] toBytes(short[] samples, int n) {
        byte[] bytes = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void closeQuietly(WavFile wav) {
        if (wav != null) {
            try {
                wav.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A 16 kHz mono 16-bit PCM WAV file. The sizes in the header are filled in on close.
     */
    private static class WavFile {
        private final RandomAccessFile file;
        private long dataBytes;

        WavFile(String path) throws IOException {
            File f = new File(path);
            File dir = f.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            file = new RandomAccessFile(f, "rw");
            file.setLength(0);
            file.write(header(0));
        }

        void write(byte[] pcm) throws IOException {
            file.write(pcm);
            dataBytes += pcm.length;
        }

        void close() throws IOException {
            try {
                file.seek(0);
                file.write(header(dataBytes));
            } finally {
                file.close();
            }
        }

        private static byte[] header(long dataBytes) {
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt((int) dataBytes);
            return h.array();
        }
    }
}
