/*
 * Wraps one MediaPlayer at a time. playUrl releases any old player, then builds a new one with
 * this object as all four listeners and prepares it asynchronously, and onPrepared starts
 * playback. While playing, progressUpdater reposts itself on the main-thread handler every 500 ms.
 * Completion, errors and failed setup all release the player and then report onCompletion.
 */
package cn.j0.task.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import cn.j0.task.utils.AppLog;

import java.io.IOException;

/**
 * 音频播放器：播放一个网址或本地文件，播放进度和缓冲进度按 SeekBar 的刻度（0 到 getMax()）报告。
 * 播放结束、出错或 stop() 之后 mediaPlayer 被释放并置为 null，要再播放需重新 playUrl。
 * 回调都在主线程上执行。
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface AudioPlayListener {
        /** 开始或继续播放 */
        void onPlay();

        /** 暂停 */
        void onPause();

        /** 播放进度，按 SeekBar 的刻度 */
        void onPlayProgress(int progress);

        /** 缓冲进度，按 SeekBar 的刻度 */
        void onBufferProgress(int progress);

        /** 播放完毕（或无法播放） */
        void onCompletion();
    }

    /** 报告播放进度的间隔毫秒数 */
    private static final int PROGRESS_INTERVAL = 500;

    public MediaPlayer mediaPlayer;

    private final SeekBar seekBar;
    private final AudioPlayListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    // The product is taken in long before dividing. A position of 30000 ms with
                    // max 1000 and a duration of 120000 ms reports 30000*1000/120000 = 250. The
                    // duration check skips unknown or zero lengths.
                    listener.onPlayProgress((int) ((long) mediaPlayer.getCurrentPosition() * seekBar.getMax() / duration));
                }
                // Reposts only while playing, so a pause or a release ends the loop on its next
                // run.
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public AudioPlayer(SeekBar seekBar, AudioPlayListener listener) {
        this.seekBar = seekBar;
        this.listener = listener;
    }

    /**
     * 从头播放 url（网址或本地文件路径），准备好后自动开始
     */
    public void playUrl(String url) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            AppLog.e("AudioPlayer cannot play %s", e, url);
            // A setup failure releases the half-built player and reports completion, so the UI
            // leaves its playing state just as it does after an error.
            release();
            listener.onCompletion();
        }
    }

    /**
     * 继续播放（暂停之后）
     */
    public void play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            listener.onPlay();
            startProgressUpdates();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressUpdater);
            listener.onPause();
        }
    }

    /**
     * 停止播放并释放播放器
     */
    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // stop() is called only while playing, release runs either way, and no listener
            // callback is made.
            mediaPlayer.stop();
        }
        release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        listener.onPlay();
        startProgressUpdates();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Scales the 0 to 100 percent to the seek bar: 40 percent with max 1000 gives 400.
        listener.onBufferProgress(percent * seekBar.getMax() / 100);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        release();
        listener.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppLog.e("AudioPlayer error what=" + what + " extra=" + extra);
        release();
        listener.onCompletion();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and the listener hears onCompletion only once.
        return true;
    }

    private void startProgressUpdates() {
        // Removing first keeps a single update chain; without it, each play() would add another
        // chain and progress would arrive twice as often.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    private void release() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
