/*
 * Runs one spoken-text evaluation per instance. start builds the object and runs evaluate on a new
 * worker thread. evaluate opens the microphone when no stream is given, connects to the shared
 * static host and port, and sends a chunked multipart POST whose audio part streamAudio fills
 * chunk by chunk as the sound arrives. stop only sets a volatile flag that the streaming loop
 * polls, after which the multipart body is closed and the JSON answer is read. Every callback is
 * posted to the main-thread Handler, and the failure paths in evaluate report through fail, which
 * delivers onError and then onStop.
 */
package cn.gardario.oraleval.sdk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 在线评测客户端：一次评测一个实例。
 *
 * 音频（不给音频流时录麦克风；音频流须为 16kHz、16bit、单声道、小端 PCM）边录边上传到
 * 评测服务 http://{host}:{port}/oraleval/eval.json（地址由 OralEvalSDKFactory.initServerAndPort 设置）。
 *
 * 请求：POST，multipart/form-data，分块传输：
 *   text   要朗读的文本 (UTF-8)
 *   type   分类器别名
 *   rate   采样率 (16000)
 *   audio  文件字段，内容为上面格式的 PCM
 * 应答：{"status":200,"score":总分(0-100),"sentenceResult":[{"content":单词,"score":单词得分(0-5)},...]}；
 *   失败时 {"status":非200,"message":原因}。
 *
 * 回调都在主线程上执行，顺序为 onStart，(onAudioData、onVolume)*，然后恰好一次 onStop；
 * 出错时 onStop 之前先有一次 onError，onStop 的 flag 为 false，result 为 null，error 为错误名。
 * 成功时 onStop 的 result 为服务的应答 JSON，error 为 "NoError"。
 */
class OnlineOralEval implements IOralEvalSDK {

    private static final String TAG = "OralEvalSDK";

    /** 评测服务的主机名 */
    static String host;
    /** 评测服务的端口 */
    static int port = 80;

    private static final String PATH = "/oraleval/eval.json";
    private static final int SAMPLE_RATE = 16000;
    /** 每次读取/上传 100ms 的音频 */
    private static final int CHUNK_SAMPLES = SAMPLE_RATE / 10;
    /**
     * Used whenever the caller passes a connectTimeout of 0 or less.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 1000;
    /**
     * Bounds each read of the answer, including the wait in getResponseCode after the upload ends,
     * to 15 seconds.
     */
    private static final int READ_TIMEOUT = 15000;
    /** 高于此均方根值（约 -36 dBFS）的音频算作有语音 */
    private static final int VOICE_RMS = 500;

    private final String text;
    private final String type;
    /**
     * Milliseconds of continuous silence before streamAudio ends by itself; 0 or less turns this
     * off.
     */
    private final int autoStop;
    /**
     * Closed in evaluate's finally whatever the outcome, so the caller hands the stream over and
     * must not reuse it.
     */
    private final InputStream audio;
    private final int connectTimeout;
    private final boolean offlineFallback;
    private final ICallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by stop() on the caller's thread and polled by streamAudio on the worker thread,
     * hence volatile.
     */
    private volatile boolean stopRequested;

    private OnlineOralEval(String text, String type, int autoStop, InputStream audio,
              int connectTimeout, boolean offlineFallback, ICallback callback) {
        this.text = text;
        this.type = type;
        this.autoStop = autoStop;
        this.audio = audio;
        this.connectTimeout = connectTimeout;
        this.offlineFallback = offlineFallback;
        this.callback = callback;
    }

    /**
     * 开始一次评测
     *
     * @param text            要朗读的文本
     * @param type            分类器别名
     * @param autoStop        大于 0 时，连续这么多毫秒没有语音即自动结束
     * @param audio           音频流；为 null 时录麦克风
     * @param connectTimeout  连接超时毫秒数，不大于 0 时为 1000
     * @param offlineFallback 连不上服务时改用离线引擎
     */
    static IOralEvalSDK start(Context context, String text, String type, int autoStop, InputStream audio,
                          int connectTimeout, boolean offlineFallback, ICallback callback) {
        // The call returns at once; all results arrive later through the callback on the main
        // thread.
        final OnlineOralEval sdk = new OnlineOralEval(text, type, autoStop, audio, connectTimeout, offlineFallback, callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                sdk.evaluate();
            }
        }, TAG).start();
        return sdk;
    }

    /** 结束录音（或音频流的读取），上传已有的音频并等待评测结果 */
    @Override
    public void stop() {
        // If this runs before streaming begins, the loop body never executes and an audio part
        // with no bytes is uploaded and evaluated.
        stopRequested = true;
    }

    private void evaluate() {
        AudioRecord recorder = null;
        HttpURLConnection connection = null;
        try {
            if (audio == null) {
                recorder = openMicrophone();
                if (recorder == null) {
                    fail(Error.AudioDevice, OfflineSDKPreparationError.NOERROR);
                    return;
                }
            }

            // A random boundary makes it very unlikely that the raw PCM bytes contain the
            // delimiter and end the audio part early.
            String boundary = "----OralEval" + UUID.randomUUID().toString().replace("-", "");
            // This check comes after the microphone is opened, so the finally block still releases
            // the recorder on this early return.
            if (host == null || host.isEmpty()) {
                // 还没有用 initServerAndPort 设置评测服务
                connectionFailed();
                return;
            }
            OutputStream out;
            try {
                URL url = new URL("http", host, port, PATH);
                connection = (HttpURLConnection) url.openConnection();
                // For example, 0 or -5 gives 1000 ms and 3000 gives 3000 ms.
                connection.setConnectTimeout(connectTimeout > 0 ? connectTimeout : DEFAULT_CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Streams the body in 3200-byte chunks, one 100 ms block of samples, so the
                // request needs no known length and is not held in memory.
                connection.setChunkedStreamingMode(CHUNK_SAMPLES * 2);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                // The connection is made here, so an unreachable server ends in connectionFailed,
                // which allows the offline path, rather than in the Network error used for
                // failures later on.
                out = connection.getOutputStream();
            } catch (IOException ex) {
                Log.e(TAG, "cannot connect to " + host + ":" + port, ex);
                connectionFailed();
                return;
            }

            // A null text or type is sent as an empty field.
            writeField(out, boundary, "text", text);
            writeField(out, boundary, "type", type);
            writeField(out, boundary, "rate", String.valueOf(SAMPLE_RATE));
            // Only the audio part's header is written here. Its body is raw PCM written by
            // streamAudio, and the part is ended at the closing delimiter.
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"audio\"; filename=\"audio.pcm\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));

            if (recorder != null) {
                recorder.startRecording();
                // startRecording can leave the recorder stopped without throwing, so the state is
                // checked before any audio is read.
                if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    fail(Error.AudioDevice, OfflineSDKPreparationError.NOERROR);
                    return;
                }
            }
            // Posted only once capture is running, so failures before this point yield onError and
            // onStop with no onStart.
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart(OnlineOralEval.this);
                }
            });

            // false means a microphone read error; end of stream, stop() and auto-stop all return
            // true.
            if (!streamAudio(recorder, out)) {
                fail(Error.AudioDevice, OfflineSDKPreparationError.NOERROR);
                return;
            }
            if (recorder != null) {
                recorder.stop();
            }
            // The CRLF ends the audio part, and the delimiter with a trailing "--" ends the whole
            // multipart body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();

            // Blocks until the server answers or READ_TIMEOUT expires; a timeout surfaces as an
            // IOException and is reported as Network.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "evaluation service answered HTTP " + code);
                fail(Error.Server, OfflineSDKPreparationError.NOERROR);
                return;
            }
            final String result = readAll(connection.getInputStream());
            JSONObject json = new JSONObject(result);
            // optInt gives 0 when "status" is missing, so a body without it counts as a failure.
            if (json.optInt("status") != 200) {
                Log.e(TAG, "evaluation failed: " + json.optString("message"));
                fail(Error.Server, OfflineSDKPreparationError.NOERROR);
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    // The undecoded response text is handed over, not the parsed JSONObject.
                    callback.onStop(OnlineOralEval.this, result, true, Error.NoError.name());
                }
            });
        } catch (IOException ex) {
            // Covers write failures during the upload as well as failures reading the answer.
            Log.e(TAG, "evaluation interrupted", ex);
            fail(Error.Network, OfflineSDKPreparationError.NOERROR);
        } catch (JSONException ex) {
            Log.e(TAG, "evaluation service answered no JSON", ex);
            fail(Error.Server, OfflineSDKPreparationError.NOERROR);
        } finally {
            // Runs on every exit, including the early returns after fail, so the recorder is
            // stopped if still recording and always released.
            if (recorder != null) {
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                }
                recorder.release();
            }
            if (audio != null) {
                try {
                    audio.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 把音频一块块写给服务，同时报告音频和音量。读到流的末尾、stop() 或自动结束时返回 true；
     * 麦克风读取出错时返回 false。
     */
    private boolean streamAudio(AudioRecord recorder, OutputStream out) throws IOException {
        // samples holds one 100 ms read of 1600 values; buffer holds the same samples as 3200
        // little-endian bytes.
        short[] samples = new short[CHUNK_SAMPLES];
        byte[] buffer = new byte[CHUNK_SAMPLES * 2];
        long totalSamples = 0;
        // Sample count at the end of the last chunk loud enough to count as voice; starting at 0
        // means silence at the start also counts toward autoStop.
        long lastVoiceSample = 0;
        long startNanos = System.nanoTime();
        while (!stopRequested) {
            int length;
            if (recorder != null) {
                int n = recorder.read(samples, 0, samples.length);
                if (n < 0) {
                    return false;
                }
                for (int i = 0; i < n; i++) {
                    // Low byte first, then the high byte, giving little-endian order to match the
                    // stream format.
                    buffer[2 * i] = (byte) samples[i];
                    buffer[2 * i + 1] = (byte) (samples[i] >> 8);
                }
                length = n * 2;
            } else {
                length = audio.read(buffer, 0, buffer.length);
                if (length < 0) {
                    break;
                }
            }
            // An empty read sleeps 10 ms instead of spinning; an interrupt ends the loop like a
            // normal stop.
            if (length == 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    break;
                }
                continue;
            }
            out.write(buffer, 0, length);

            int rms = rms(buffer, length);
            totalSamples += length / 2;
            if (rms >= VOICE_RMS) {
                lastVoiceSample = totalSamples;
            }
            // The Runnable runs later on the main thread while buffer is refilled by the next
            // read, so each callback gets its own copy.
            final byte[] data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, length);
            final int volume = volume(rms);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAudioData(OnlineOralEval.this, data, 0, data.length);
                    callback.onVolume(OnlineOralEval.this, volume);
                }
            });

            // With autoStop 2000, the loop ends once 32000 samples (20 chunks of 1600) have passed
            // since the last voiced chunk.
            if (autoStop > 0 && (totalSamples - lastVoiceSample) * 1000 / SAMPLE_RATE >= autoStop) {
                break;
            }
            if (recorder != null) {
                // 和真实的麦克风一样按实时的速度录音
                long aheadMs = totalSamples * 1000 / SAMPLE_RATE - (System.nanoTime() - startNanos) / 1000000L;
                if (aheadMs > 0) {
                    try {
                        Thread.sleep(aheadMs);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        // Reached on end of stream, stop(), auto-stop or interrupt; in each case the audio already
        // sent is evaluated.
        return true;
    }

    /** 连不上评测服务：开启了离线评测时改用离线引擎，否则报网络错误 */
    private void connectionFailed() {
        // Picks the error from two settings: without offline fallback the error is Network; with
        // it, the preparation error tells whether initOfflineSDK was run.
        if (!offlineFallback) {
            fail(Error.Network, OfflineSDKPreparationError.NOERROR);
        } else if (OralEvalSDKFactory.workingDirectory == null) {
            // 离线引擎还没有用 initOfflineSDK 准备好
            fail(Error.Offline, OfflineSDKPreparationError.WRONG_STATE);
        } else {
            // 本构建的离线引擎不能评测（初始化总是失败）
            fail(Error.Offline, OfflineSDKPreparationError.UNKNOWN);
        }
    }

    private AudioRecord openMicrophone() {
        // getMinBufferSize can return a negative error code. The max with 6400 bytes (two 100 ms
        // reads) keeps the buffer size positive and large enough for one read.
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBuffer, CHUNK_SAMPLES * 4));
            // A failed construction may leave the recorder uninitialized without throwing, so its
            // native resources are released before giving up.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                recorder.release();
                return null;
            }
            return recorder;
        } catch (RuntimeException ex) {
            Log.e(TAG, "microphone unavailable", ex);
            return null;
        }
    }

    /**
     * Both callbacks run in one Runnable, so nothing else posted can fall between onError and
     * onStop.
     */
    private void fail(final Error error, final OfflineSDKPreparationError preparationError) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(OnlineOralEval.this, error, preparationError);
                callback.onStop(OnlineOralEval.this, null, false, error.name());
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Writes one complete text part: delimiter, header, blank line, UTF-8 value and a trailing
     * CRLF.
     */
    private static void writeField(OutputStream out, String boundary, String name, String value) throws IOException {
        out.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until the stream reports no more bytes, then decodes everything at once so
        // multibyte UTF-8 characters split across reads stay intact.
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /** 16bit 小端 PCM 的均方根值 */
    private static int rms(byte[] pcm, int length) {
        // An odd trailing byte is left out, since length / 2 rounds down.
        int count = length / 2;
        if (count == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            // The low byte is masked to avoid sign extension, while the shifted high byte keeps
            // the sample's sign.
            int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        return (int) Math.sqrt(sum / count);
    }

    /** 音量 0-100：-60 dBFS 以下为 0，满幅为 100 */
    private static int volume(int rms) {
        if (rms <= 0) {
            return 0;
        }
        // For example, rms 3277 gives about -20 dBFS and volume (−20 + 60) × 100 / 60 = 66; rms
        // 32768 gives 0 dB and 100; rms 32 falls below -60 dB and is clamped to 0.
        double db = 20 * Math.log10(rms / 32768.0);
        return (int) Math.max(0, Math.min(100, (db + 60) * 100 / 60));
    }
}
