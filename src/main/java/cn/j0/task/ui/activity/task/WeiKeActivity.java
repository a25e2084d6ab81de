/*
 * Plays one video from the "videoUrl" extra with VideoView and the platform MediaController. The
 * url is read in preOnCreate and handed to the static play, which other activities also call. play
 * hides the player and shows the error text when the url is null or the player reports an error.
 * Playback is paused in onPause and stopped in onDestroy.
 */
package cn.j0.task.ui.activity.task;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.StringUtil;

/**
 * 微课播放：用系统的 VideoView 播放传入的视频地址（extra "videoUrl"）
 */
@ContentView(R.layout.activity_video_play)
public class WeiKeActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.videoView)
    private VideoView videoView;
    @ViewInject(R.id.txtVideoError)
    private TextView txtVideoError;

    private String videoUrl;

    @Override
    protected void preOnCreate() {
        // Null when the extra is absent; postOnCreate turns an empty url into null as well.
        videoUrl = getIntent().getStringExtra("videoUrl");
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.weike_title);
        // With no url there is nothing to play, so the unavailable hint is shown at once.
        play(this, videoView, txtVideoError, StringUtil.isEmpty(videoUrl) ? null : videoUrl);
    }

    /**
     * 在 videoView 里播放 url；url 为空或播放出错时隐藏播放器，显示无法播放的提示（PlayerActivity 共用）
     */
    public static void play(Context context, final VideoView videoView, final TextView txtVideoError, String url) {
        // Only null is checked here, so callers holding a possibly empty string must map it to
        // null first, as postOnCreate does.
        if (url == null) {
            showVideoError(videoView, txtVideoError);
            return;
        }
        videoView.setMediaController(new MediaController(context));
        // start is called only once the stream is prepared, not straight after setVideoURI.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Handled here, so VideoView shows no dialog of its own.
                showVideoError(videoView, txtVideoError);
                return true;
            }
        });
        // Both listeners are set before the uri, so a prepare or error that follows loading is
        // already handled.
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
    }

    private static void showVideoError(VideoView videoView, TextView txtVideoError) {
        videoView.setVisibility(View.GONE);
        txtVideoError.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paused only if playing; nothing in this class resumes playback afterwards.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // stopPlayback releases the underlying player while the view still exists, before
        // super.onDestroy.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
