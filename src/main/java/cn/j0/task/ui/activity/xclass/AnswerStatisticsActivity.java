/*
 * Groups students by the answer they gave to one question, showing each distinct answer followed
 * by the nicknames of everyone who gave it. The Answer extra supplies a right list and a wrong
 * list, which are merged into answerDataList. Distinct answers are collected into answerList, and
 * for each one a row is inflated and filled with one styled label per matching student. Nothing is
 * fetched: the whole screen is built once in initData, and the no-data text stays visible when the
 * extra is absent or both lists are empty.
 */
package cn.j0.task.ui.activity.xclass;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.xclass.Answer;
import cn.j0.task.dao.bean.xclass.AnswerData;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.widgets.common.FlowLayout;
import cn.j0.task.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 答案统计
 */
@ContentView(R.layout.activity_answer_statistics)
public class AnswerStatisticsActivity extends BaseActivity {

	private Answer answer;
	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;
	/** 内容布局 */
	@ViewInject(R.id.llytContent)
	private LinearLayout llytContent;

	private List<String> answerList;
	private List<AnswerData> answerDataList;

	@Override
	protected void preOnCreate() {
		answer = (Answer) getIntent().getSerializableExtra("answer");
	}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		setAppSupportActionBar(toolbar, R.string.answer_statictics);

		initData();
	}

	private void initData() {
		if (answer != null) {
			answerList = new ArrayList<String>();
			answerDataList = new ArrayList<AnswerData>();
			if (answer.getRightList() != null && !answer.getRightList().isEmpty()) {
				// Right entries go first, so rows follow the order of first occurrence across
				// right then wrong entries; for example, right answers A, B and wrong answers C, A
				// give rows A, B, C.
				answerDataList.addAll(answer.getRightList());
			}
			if (answer.getWrongList() != null && !answer.getWrongList().isEmpty()) {
				answerDataList.addAll(answer.getWrongList());
			}
			if (!answerDataList.isEmpty()) {
				findViewById(R.id.txtNoData).setVisibility(View.GONE);
				// 取出所有不重复的答案
				for (AnswerData answerData : answerDataList) {
					String answer = answerData.getUserAnswer();
					// contains compares with equals, so only identical strings merge; answers that
					// differ by case or spacing get separate rows.
					if (!answerList.contains(answer)) {
						answerList.add(answer);
					}
				}

				for (int i = 0; i < answerList.size(); i++) {
					View view = View.inflate(this, R.layout.list_answer_statistics_item, null);
					TextView txtAnswer = (TextView) view.findViewById(R.id.txtAnswer);
					FlowLayout fwytStu = (FlowLayout) view.findViewById(R.id.fwytStu);

					String answer = answerList.get(i);
					txtAnswer.setText(answer);

					// The whole merged list is rescanned for each distinct answer, so every entry
					// lands under the one row equal to its answer, in merged order.
					for (AnswerData answerData : answerDataList) {
						if (answerData.getUserAnswer().equals(answer)) {
							fwytStu.addView(getStyleTextView(answerData.getNickname()));
						}
					}

					llytContent.addView(view);
				}

			}
		}
	}

	/**
	 * 得到样式TextView
	 */
	private TextView getStyleTextView(String texStr) {
		TextView textView = new TextView(this);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only right and bottom margins are set, so labels in the flow layout get gaps after and
		// below them.
		linearParams.setMargins(0, 0, UIUtil.dip2px(this, 10), UIUtil.dip2px(this, 5));
		textView.setLayoutParams(linearParams);
		textView.setTextColor(0xFF000000);
		textView.setText(texStr);
		textView.setBackgroundResource(R.drawable.bg_xclass_roll_late);
		return textView;
	}

}
