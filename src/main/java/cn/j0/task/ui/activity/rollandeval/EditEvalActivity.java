/*
 * Lets the user pick one value for each evaluation indicator of a member passed in the intent,
 * then hands the edited indicator list back to the caller. Each list row shows the indicator name,
 * a badge with the current choice and a row of equally wide value buttons. Tapping a button writes
 * its text into that Indicator, so the list passed in becomes the result. The finish menu item
 * returns the member uuid and the list as the activity result; the up button and the back key
 * leave without setting a result here.
 */
package cn.j0.task.ui.activity.rollandeval;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.Indicator;
import cn.j0.task.dao.bean.Member;
import cn.j0.task.dao.bean.Vaule;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.activity.group.GroupDetailActivity;
import cn.j0.task.utils.CommonUtil;
import cn.j0.task.utils.StringUtil;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.Serializable;
import java.util.List;

@ContentView(R.layout.activity_edit_eval)
public class EditEvalActivity extends BaseActivity {
	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;
	@ViewInject(R.id.listView)
	private ListView _listView;

	private Member _member;
	private List<Indicator> _list;
	private BaseAdapter _adapter;

	@Override
	protected void preOnCreate() {
		// Both extras are read before the views are set up: _member gives the toolbar title and
		// the uuid in the result, and _list backs the adapter.
		_member = (Member) getIntent().getSerializableExtra("member");
		_list = (List<Indicator>) getIntent().getSerializableExtra("targetList");
	}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		setAppSupportActionBar(toolbar, _member.getNick_name());
		_adapter = new BaseAdapter<Indicator>(this, _list, R.layout.list_editeval_item) {

			@Override
			public void convert(ViewHolder helper, final Indicator item) {
				helper.setText(R.id.txtIndicatorName, item.getIndicatorName());

				// 默认值
				final TextView txtIndicatorValue = (TextView) helper.getView(R.id.txtIndicatorValue);
				// With no stored choice the badge is hidden; a stored value containing "+" gets
				// the positive badge background, any other value the negative one.
				if (StringUtil.isEmpty(item.getSelectValue())) {
					txtIndicatorValue.setVisibility(View.GONE);
				} else {
					txtIndicatorValue.setVisibility(View.VISIBLE);
					txtIndicatorValue.setText(item.getSelectValue());
					if (item.getSelectValue().contains("+")) {
						txtIndicatorValue.setBackgroundResource(R.drawable.circle_button_front_eval);
					} else {
						txtIndicatorValue.setBackgroundResource(R.drawable.circle_button_negative_eval);
					}
				}

				List<Vaule> list = item.getValues();
				LinearLayout llytValue = (LinearLayout) helper.getView(R.id.llytValue);
				// Cleared first so that binding the row again does not leave buttons from an
				// earlier bind.
				llytValue.removeAllViews();
				int screenWidth = CommonUtil.getScreenWidth(EditEvalActivity.this) - CommonUtil.dip2px(EditEvalActivity.this, 80);
				int marginLeft = CommonUtil.dip2px(EditEvalActivity.this, 10);
				// The free width is split evenly after the gaps; e.g. 4 values, 1000 px free and
				// 30 px margins give (1000 - 90) / 4 = 227 px per button.
				int llytWidth = (screenWidth - ((list.size() - 1) * marginLeft)) / list.size();
				for (int i = 0; i < list.size(); i++) {
					final Vaule vaule = list.get(i);
					final TextView textView = new TextView(EditEvalActivity.this);
					textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					textView.setText(vaule.getValue());
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					// Only isPositive == 1 counts as positive; any other value gets the negative
					// style.
					if (vaule.getIsPositive() == 1) {
						textView.setBackgroundResource(R.drawable.front_btn_bg);
					} else {
						textView.setBackgroundResource(R.drawable.negative_btn_bg);
					}
					LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(llytWidth,
							LinearLayout.LayoutParams.MATCH_PARENT);
					if (i != 0) {
						textViewParams.setMargins(marginLeft, 0, 0, 0);
					}
					textView.setLayoutParams(textViewParams);
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (txtIndicatorValue.getVisibility() == View.GONE) {
								txtIndicatorValue.setVisibility(View.VISIBLE);
							}
							// The badge pops from half size up to 1.3 and settles at 1.0 over 150
							// ms.
							addAnimation(txtIndicatorValue); // 动画
							txtIndicatorValue.setText(textView.getText());
							// Stored on the Indicator itself, so a rebind shows the choice and the
							// returned list carries it.
							item.setSelectValue(textView.getText().toString());
							if (vaule.getIsPositive() == 1) {
								txtIndicatorValue.setBackgroundResource(R.drawable.circle_button_front_eval);
							} else {
								txtIndicatorValue.setBackgroundResource(R.drawable.circle_button_negative_eval);
							}
						}
					});
					llytValue.addView(textView);
				}
			}
		};
		_listView.setAdapter(_adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_one_text, menu);
		menu.getItem(0).setTitle(R.string.finish);
		return true;
	}

	// 菜单项目点击处理事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			this.backtoActivity();
			return true;
		case R.id.action_menu:
			Intent intent = new Intent(this, GroupDetailActivity.class);
			intent.putExtra("memberId", _member.getUuid());
			// The list travels back in the result intent under "resultList", next to the member
			// uuid under "memberId".
			intent.putExtra("resultList", (Serializable) _list);
			setResult(19, intent);
			finish();
			// Runs after finish() so the zoom-out exit animation replaces the default transition.
			overridePendingTransition(R.anim.zoomout_center, R.anim.zoomout_bottom);
			break;
		default:
			break;
		}
		// The finish case breaks rather than returning, so after finish() it still reaches the
		// superclass handler.
		return super.onOptionsItemSelected(item);
	}

	private void addAnimation(View view) {
		float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f,
				1.0f };
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", vaules);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", vaules);
		set.playTogether(scaleXAnim, scaleYAnim);
		set.setDuration(150);
		set.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and leaves with the same zoom-out animations as finishing, but
		// sets no result.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				this.backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
