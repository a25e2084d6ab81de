/*
 * Steps through a task's words one at a time, then starts the word test. launch packs the word
 * list and task id into the intent, and preOnCreate unpacks them. postOnCreate shares the list
 * through BaseApplication and shows the first word. Each btnNext tap swaps in a new
 * WordDetailFragment for the next word. Once every word has been shown, the tap resets the
 * application's test state, opens TestWordActivity and closes this screen. currentWordIndex counts
 * words already shown and is advanced only by getWord.
 */
package cn.j0.task.ui.activity.word;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.task.AttachWord;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.fragment.WordDetailFragment;

import com.rey.material.widget.Button;

import java.util.ArrayList;

@ContentView(R.layout.activity_remenberwords)
public class RemenberWordsActivity extends BaseActivity {

	private static final String BUNDLE_KEY_TASK_ID = "BUNDLE_KEY_TASK_ID";
	private static final String BUNDLE_KEY_ATTACHWORDS = "BUNDLE_KEY_ATTACHWORDS";

	private WordDetailFragment wordDetailFragment;
	@ViewInject(R.id.btnNext)
	private Button btnNext;
	@ViewInject(R.id.txtTitleName)
	private TextView txtTitleName;

	private FragmentManager fragmentManager;
	
	private ArrayList<AttachWord> attachWords;
	private String taskId;

	private int currentWordIndex;

	/**
	 * 启动识记单词界面
	 * @param activity
	 * @param attachWords 单词列表
	 * @param taskId 任务Id
	 */
	public static void launch(Activity activity, ArrayList<AttachWord> attachWords,
							  String  taskId){
		Bundle bundle=new Bundle();
		bundle.putParcelableArrayList(BUNDLE_KEY_ATTACHWORDS, attachWords);
		bundle.putString(BUNDLE_KEY_TASK_ID, taskId);
		Intent intent=new Intent(activity,RemenberWordsActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	protected void preOnCreate() {
		this.attachWords=getIntent().getParcelableArrayListExtra(BUNDLE_KEY_ATTACHWORDS);
		this.taskId=getIntent().getStringExtra(BUNDLE_KEY_TASK_ID);
		this.fragmentManager = this.getSupportFragmentManager();
	}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		txtTitleName.setGravity(Gravity.CENTER);
		txtTitleName.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		// FinishTestActivity later reads this shared list back to build the submitted record.
		BaseApplication.getInstance().setAttachWords(attachWords);
		initView();

	}

	private void initView() {
		nextWord();
	}



	@OnClick(
            {
                    R.id.imgViewLeft,
                    R.id.btnNext
            }
    )
	public void onViewClick(View view){
		switch (view.getId()){
			case R.id.imgViewLeft:
				backtoActivity();
				break;
			case R.id.btnNext:
				//只有当所有单词识记完成以后们才开始测试
				if (currentWordIndex==attachWords.size()) {
					// Resets the start time, counters, wrong words and word list so that nothing
					// from an earlier test carries into the new one.
					BaseApplication.getInstance().setStartTestTime(System.currentTimeMillis());
					BaseApplication.getInstance().setWordTaskId(taskId);
					BaseApplication.getInstance().setTestCount(0);
					BaseApplication.getInstance().setTestRightCount(0);
                    BaseApplication.getInstance().getWrongWords().clear();
					BaseApplication.getInstance().getWordList().clear();
					gotoActivity(TestWordActivity.class);
					finish();
				} else {
					nextWord();
				}
				break;
		}
	}




	/**
	 * 	点击下一个单词的时候修改界面的内容
	 */
	private void nextWord() {
		wordDetailFragment = new WordDetailFragment();
		//修改当前任务显示的单词
		AttachWord wordInfo = getWord();
		wordDetailFragment.setWordInfo(wordInfo);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		//第一个单词不需要切换动画
		if (currentWordIndex > 1) {
			transaction.setCustomAnimations(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
		}
		transaction.replace(R.id.worddetail, wordDetailFragment);
		transaction.commit();
		// The title text arrives through the fragment's callback rather than being read from
		// wordInfo here.
		wordDetailFragment.getContent(new WordDetailFragment.CallBack() {
			@Override
			public void getResult(String result) {
				txtTitleName.setText(result);
			}
		});
		//设罝按钮文字
		if (currentWordIndex == attachWords.size()) {
			btnNext.setText(R.string.start_test);
		}
	}


	private AttachWord getWord() {
		AttachWord wordInfo = null;
		// Past the end this returns null and leaves the index unchanged.
		if (currentWordIndex < attachWords.size()) {
			wordInfo = attachWords.get(currentWordIndex);
			currentWordIndex++;
		}
		return wordInfo;
	}
}
