/*
 * Plays the video whose id arrives as an extra, under a toolbar titled for video. postOnCreate
 * decides whether the id can be played directly and hands the video view, the error text and
 * either the id or null to WeiKeActivity.play. Playback is paused in onPause and stopped in
 * onDestroy.
 */
package cn.j0.task.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.task.WeiKeActivity;
import cn.j0.task.utils.StringUtil;

/**
 * 播放转码到视频平台（优酷）的视频。平台的播放器不在本应用里：这里只能直接播放本身就是地址的 id，
 * 其余的 id 提示视频暂时无法播放。
 */
@ContentView(R.layout.activity_video_play)
public class PlayerActivity extends BaseActivity {

    private static final String EXTRAS_KEY_YOUKU_FILE_ID = "youkuFileId";

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.videoView)
    private VideoView videoView;
    @ViewInject(R.id.txtVideoError)
    private TextView txtVideoError;

    private String youkuFileId;

    /**
     * Takes a BaseActivity because the page is opened through gotoActivity, with the id in a
     * bundle.
     */
    public static void launch(BaseActivity from, String youkuFileId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRAS_KEY_YOUKU_FILE_ID, youkuFileId);
        from.gotoActivity(PlayerActivity.class, bundle);
    }

    @Override
    protected void preOnCreate() {
        youkuFileId = getIntent().getStringExtra(EXTRAS_KEY_YOUKU_FILE_ID);
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.video_title);

        // Only an id that is itself a playable address (it has a scheme, e.g. http://...) can be
        // played without the platform's player.
        boolean playable = !StringUtil.isEmpty(youkuFileId) && Uri.parse(youkuFileId).getScheme() != null;
        // For example "abc123" parses with no scheme, so null is passed, while an id starting with
        // "http:" keeps its scheme and is passed on as the address.
        WeiKeActivity.play(this, videoView, txtVideoError, playable ? youkuFileId : null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a video that is playing is paused.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // stopPlayback releases the view's media player before the activity itself is torn down.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
