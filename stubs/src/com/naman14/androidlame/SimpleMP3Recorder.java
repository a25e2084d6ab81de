/*
 * Stand-in for the androidlame library's SimpleMP3Recorder: records the microphone
 * (AudioRecord, 16 kHz mono 16-bit) from start() to stop() into the file it is given. There is
 * no MP3 encoder here: the file holds plain 16-bit PCM WAV audio (whatever its name says), which
 * media players recognise by its content, so the app can still play and upload it. The file is
 * complete when stop() returns. If the microphone cannot be opened, no file is written.
 */
package com.naman14.androidlame;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SimpleMP3Recorder {

    private static final String TAG = "SimpleMP3Recorder";
    private static final int SAMPLE_RATE = 16000;
    private static final int CHUNK_SAMPLES = SAMPLE_RATE / 10;

    private final String filePath;
    private Thread thread;
    private volatile boolean stopRequested;

    public SimpleMP3Recorder(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Starts recording on a thread of its own. A second call while recording does nothing.
     */
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        stopRequested = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, TAG);
        thread.start();
    }

    /**
     * Ends the recording and waits until the file is written.
     */
    public synchronized void stop() {
        if (thread == null) {
            return;
        }
        stopRequested = true;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
    }

    private void record() {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBuffer, CHUNK_SAMPLES * 4));
        } catch (RuntimeException e) {
            Log.e(TAG, "microphone unavailable", e);
            return;
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "microphone unavailable");
            audioRecord.release();
            return;
        }

        RandomAccessFile out = null;
        long dataBytes = 0;
        try {
            File file = new File(filePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(wavHeader(0));

            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IOException("microphone did not start");
            }
            short[] chunk = new short[CHUNK_SAMPLES];
            long samples = 0;
            long startNanos = System.nanoTime();
            while (!stopRequested) {
                int n = audioRecord.read(chunk, 0, chunk.length);
                if (n < 0) {
                    throw new IOException("microphone read failed: " + n);
                }
                if (n == 0) {
                    sleepQuietly(10);
                    continue;
                }
                byte[] pcm = new byte[n * 2];
                for (int i = 0; i < n; i++) {
                    pcm[2 * i] = (byte) chunk[i];
                    pcm[2 * i + 1] = (byte) (chunk[i] >> 8);
                }
                out.write(pcm);
                dataBytes += pcm.length;
                samples += n;
                // Keep to the pace of real time, as a microphone does.
                long aheadMs = samples * 1000 / SAMPLE_RATE - (System.nanoTime() - startNanos) / 1000000L;
                if (aheadMs > 0) {
                    sleepQuietly(aheadMs);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "recording to " + filePath + " failed", e);
        } finally {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            if (out != null) {
                try {
                    out.seek(0);
                    out.write(wavHeader(dataBytes));
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "closing " + filePath + " failed", e);
                }
            }
        }
    }

    /** The 44-byte header of a 16 kHz mono 16-bit PCM WAV file with dataBytes of audio. */
    private static byte[] wavHeader(long dataBytes) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt((int) dataBytes);
        return h.array();
    }

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
