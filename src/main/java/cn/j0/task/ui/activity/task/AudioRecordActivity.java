/*
 * Records an MP3 with a single toggle button and a running mm:ss label. A non-null _recorder means
 * recording is under way. Stopping reveals the trash and done buttons. Done returns the file path
 * with result code 12; trash and onDestroy both return to the idle state through resetRecording.
 */
package cn.j0.task.ui.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.EasyTimer;
import cn.j0.task.utils.SDCardUtil;

import com.naman14.androidlame.SimpleMP3Recorder;

@ContentView(R.layout.activity_audio_record)
public class AudioRecordActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.toggleRecordContainer)
    private RelativeLayout toggleRecordContainer;
    @ViewInject(R.id.toggleRecord)
    private ImageButton toggleRecord;

    @ViewInject(R.id.recordingTime)
    private TextView recordingTime;

    @ViewInject(R.id.trash)
    private ImageButton trash;
    @ViewInject(R.id.done)
    private ImageButton done;

    /**
     * Null when idle; the toggle click branches on this to start or stop.
     */
    private SimpleMP3Recorder _recorder;
    private EasyTimer audioTimeLabelUpdater;
    /**
     * Elapsed seconds; the timer shows it and then increments it.
     */
    private int recordTimeInterval;
    /**
     * Kept after stopping so done can return it.
     */
    private String mp3FilePath;

    @Override
    protected void preOnCreate() {

    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.recording);
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
    }

    @OnClick({R.id.toggleRecord, R.id.done, R.id.trash})
    public void onViewOnClick(View view) {
        switch (view.getId()) {
            case R.id.toggleRecord:
                // resetRecording runs first so leftover state from an earlier take is cleared.
                if (_recorder == null) {
                    resetRecording();
                    // The millisecond timestamp gives each take its own file name.
                    mp3FilePath = SDCardUtil.getInstance(this).path("/J0/Task/Attachment/Record/") +
                            System.currentTimeMillis() + ".mp3";
                    _recorder = new SimpleMP3Recorder(mp3FilePath);
                    _recorder.start();
                    toggleRecord.setImageResource(R.drawable.ic_pause_circle_fill_white);
                    audioTimeLabelUpdater = new EasyTimer(1000, new EasyTimer.CallBack() {
                        @Override
                        public void execute() {
                            // The label shows the count before incrementing, so the first tick
                            // shows 00:00. For example, 75 gives min 1 and sec 15, shown as
                            // "01:15". Minutes are not capped, so 100 or more shows three digits.
                            int min = recordTimeInterval / 60;
                            int sec = recordTimeInterval % 60;
                            String minStr = "";
                            String secStr = "";
                            if (min < 10) {
                                minStr = "0" + min;
                            } else {
                                minStr += min;
                            }
                            if (sec < 10) {
                                secStr = "0" + sec;
                            } else {
                                secStr += sec;
                            }
                            recordingTime.setText(minStr + ":" + secStr);

                            recordTimeInterval++;
                        }
                    });
                }else{
                    // The recorder is nulled so the next tap starts a new file. Hiding the toggle
                    // leaves trash or done as the only choices.
                    audioTimeLabelUpdater.stop();
                    _recorder.stop();
                    _recorder = null;
                    toggleRecord.setImageResource(R.drawable.ic_play_circle_fill_white);
                    toggleRecordContainer.setVisibility(View.INVISIBLE);
                    trash.setVisibility(View.VISIBLE);
                    done.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.done:
                // The intent only carries the path back to the caller, using result code 12 rather
                // than RESULT_OK.
                Intent intent =new Intent(this, AudioRecordActivity.class);
                intent.putExtra("recordPath", mp3FilePath);
                setResult(12, intent);
                finish();
                break;
            case R.id.trash:
                resetRecording();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any recorder and timer still running when the screen closes.
        resetRecording();
        super.onDestroy();
    }
    //region 辅助方法

    private void resetRecording() {
        // Both the timer and the recorder are null-checked, so this can run when idle. It hides
        // trash and done, shows the toggle, and zeroes the counter and label.
        toggleRecordContainer.setVisibility(View.VISIBLE);
        trash.setVisibility(View.GONE);
        done.setVisibility(View.GONE);

        if (audioTimeLabelUpdater != null) {
            audioTimeLabelUpdater.stop();
            audioTimeLabelUpdater = null;
        }
        if (_recorder != null) {
            _recorder.stop();
            _recorder = null;
        }
        recordTimeInterval = 0;
        recordingTime.setText("00:00");
        toggleRecord.setImageResource(R.drawable.ic_play_circle_fill_white);
    }
    //endregion


}
