package cn.j0.task.ui.activity;

import android.app.Activity;

/**
 * 缓存
 *
 */
public class CachingActivity extends Activity {

}
