/*
 * Shows, for one student, the times within the session at which they placed dots. It takes the
 * chosen Dot and the full unmerged list from DotActivity, keeps the start seconds of every entry
 * with the same uuid, sorts them ascending, and adds one formatted label per time to the flow
 * layout. The left title image returns through backtoActivity.
 */
package cn.j0.task.ui.activity.xclass;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.xclass.Dot;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.widgets.common.FlowLayout;
import cn.j0.task.utils.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 打点详情
 */
@ContentView(R.layout.activity_dot_detail)
public class DotDetailActivity extends BaseActivity {

	@ViewInject(R.id.fwytDot)
	private FlowLayout fwytDot;
	private ArrayList<Dot> list;
	private Dot dot;

	@Override
	protected void preOnCreate() {
		dot = (Dot) getIntent().getParcelableExtra("dot");
		// Both extras are required, because postOnCreate dereferences dot and iterates list
		// without checks.
		list = getIntent().getParcelableArrayListExtra("dotList");
	}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		TextView txtTitleName = (TextView) findViewById(R.id.txtTitleName);
		txtTitleName.setText(dot.getNickName());

		List<Integer> tempList = new ArrayList<Integer>();
		for (Dot d : list) {
			// Matching by uuid rather than by object picks up every dot from the same student,
			// including the representative itself.
			if (d.getUuid().equals(dot.getUuid())) {
				tempList.add(d.getStartSec());
			}
		}

		// Sorting uses numeric Integer order, so 125 comes after 45 even though its label 2'5"
		// would sort first as text.
		Collections.sort(tempList);

		for (Integer i : tempList) {
			fwytDot.addView(getStyleTextView(getStartSec(i)));
		}

	}

	/**
	 * imgViewLeft is the only id handled; any other id falls through to default and does nothing.
	 */
	@OnClick({ R.id.imgViewLeft })
	public void onViewCilck(View v) {
		switch (v.getId()) {
		case R.id.imgViewLeft:
			backtoActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 打点时间格式转换
	 */
	private String getStartSec(int startSec) {
		// Uses the same mapping as DotActivity: 59 gives 59", 60 gives 1'0", and 3599 gives
		// 59'59".
		String tempStartSec = "";
		if (startSec == 0) {
			tempStartSec = "0" + "\"";
		} else if (startSec < 60) {
			tempStartSec = startSec + "\"";
		} else if (startSec >= 60) {
			int min = startSec / 60;
			int second = startSec % 60;
			tempStartSec = min + "'" + second + "\"";
		}
		return tempStartSec;
	}

	/**
	 * 得到TextView
	 */
	private TextView getStyleTextView(String texStr) {
		TextView textView = new TextView(this);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only right and bottom margins are set, so the time labels wrap with gaps after and below
		// each one.
		linearParams.setMargins(0, 0, UIUtil.dip2px(this, 10), UIUtil.dip2px(this, 5));
		textView.setLayoutParams(linearParams);
		textView.setTextColor(0xFF000000);
		textView.setText(texStr);
		textView.setBackgroundResource(R.drawable.bg_xclass_roll_late);
		return textView;
	}

}
