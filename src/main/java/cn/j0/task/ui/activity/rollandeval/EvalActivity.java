/*
 * Fetches evaluation statistics for the current user's class and shows them as a radar chart
 * header above a list of single evaluation entries. preOnCreate reads the class id and an optional
 * member id from the intent, and postOnCreate starts the request. On a 200 response the callback
 * collects entries from every member, or from the one matching member only, and passes each
 * through setIndicatorValue, which adds its score into one of twelve category counters. initList
 * then turns those counters into totals and chart data, so it must run only after every entry has
 * been counted.
 */
package cn.j0.task.ui.activity.rollandeval;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.EvalApi;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.dao.bean.Eval;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.widgets.holograph.SpiderWebChart;
import cn.j0.task.ui.widgets.holograph.TitleValueEntity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.CommonUtil;
import cn.j0.task.utils.DateUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 点评分析页面
 *
 */
@ContentView(R.layout.activity_eval)
public class EvalActivity extends BaseActivity {
	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;

	@ViewInject(R.id.listView)
	private ListView listView;

	@ViewInject(R.id.progress_pv_circular)
	private ProgressView progressView;

	private User _user;// 用户对象
	private String _memberId;// 成员ID
	private int _classId;// 班级ID

	private List<Map<String, Object>> _evalList;// 点评列表
	private List<Map<String, Object>> _list;
	private BaseAdapter _adapter;

	// 雷达图相关字段
	private SpiderWebChart _spiderWebChart;
	private int frontListen = 0;// 好的表现-听课得分
	private int frontPractice = 0;// 好的表现-练习得分
	private int frontExercise = 0;// 好的表现-作业得分
	private int frontDiscuss = 0;// 好的表现-讨论得分
	private int frontSpeak = 0;// 好的表现-发言得分
	private int frontRead = 0;// 好的表现-阅读得分

	private int negativeListen = 0;// 待改进-听课得分
	private int negativePractive = 0;// 待改进-练习得分
	private int negativeExercise = 0;// 待改进-作业得分
	private int negativeDiscuss = 0;// 待改进-讨论得分
	private int negativeSpeak = 0;// 待改进-发言得分
	private int negativeRead = 0;// 待改进-阅读得分

	private int frontTotle;// 好的表现-总得分
	private int negativeTotle;// 待改进-总得分

	@Override
	protected void preOnCreate() {
		_user = Session.getInstance().getCurrentUser();
		// The extra must be sent as a numeric String; a missing or non-numeric value makes
		// parseInt throw and the activity fails during creation.
		_classId = Integer.parseInt(getIntent().getStringExtra("classId"));
		_memberId = getIntent().getStringExtra("memberId");
		// Filled only by the request callback and handed to the adapter as its backing data.
		_list = new ArrayList<Map<String, Object>>();
	}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		setAppSupportActionBar(toolbar, R.string.eval_sheet);
		asyncGetEvals();
	}

	/**
	 * 异步获取点评详情
	 */
	private void asyncGetEvals() {
		progressView.start();
		EvalApi.getInstance().statEvalByUser(_user.getUuid(), _classId, "", new FastJsonCallback(this) {
			@Override
			public void success(JSONObject response) {
				progressView.stop();
				int status = response.getInteger("status");
				if (status == 200) {
					// Each element is one member's map holding "nickname", "uuid" and an "evals"
					// list of that member's entries.
					_evalList = Eval.instance.getEvalsFormJSONObject(response);

					if (_evalList != null && !_evalList.isEmpty()) {
						for (Map<String, Object> map : _evalList) {
							String userName = map.get("nickname").toString();
							// With no member id, entries from every member are gathered; with one,
							// only the member whose uuid matches is used.
							if (StringUtil.isEmpty(_memberId)) {
								@SuppressWarnings("unchecked")
								List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("evals");
								if (list != null && !list.isEmpty()) {
									for (Map<String, Object> m : list) {
										// The member's nickname is copied onto each entry because
										// the list row reads "nickname" from the entry itself.
										m.put("nickname", userName);
										setIndicatorValue(m);
										_list.add(m);
									}
								}
							} else {
								String userId = map.get("uuid").toString();
								if (userId.equals(_memberId)) {
									@SuppressWarnings("unchecked")
									List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("evals");
									if (list != null && !list.isEmpty()) {
										for (Map<String, Object> m : list) {
											m.put("nickname", userName);
											setIndicatorValue(m);
											_list.add(m);
										}
									}
									// Stops at the first matching uuid, so a later member with the
									// same uuid is never counted.
									break;
								}
							}
						}
					}
					// When no entry was collected, neither header nor adapter is attached and the
					// list stays empty.
					if (_list != null && !_list.isEmpty()) {
						initList();// 初始化列表
					}
				} else {
					showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
				}
			}

			@Override
			public void error(Throwable error) {
				progressView.stop();
				showToastText(AppUtil.getResponseErrorMessage(error));
			}
		});
	}

	/**
	 * 初始化点评详情列表
	 */
	private void initList() {
		View view = LayoutInflater.from(this).inflate(R.layout.header_eval, null);
		_spiderWebChart = (SpiderWebChart) view.findViewById(R.id.spiderWebChart);

		// Must run before the two summary texts below, because it is what computes frontTotle and
		// negativeTotle.
		initSpiderWebChart();

		TextView txtFrontEval = (TextView) view.findViewById(R.id.txtFrontEval);
		txtFrontEval.setText(String.format(getString(R.string.front_eval), "+" + frontTotle));

		TextView txtNegativeEval = (TextView) view.findViewById(R.id.txtNegativeEval);
		// The negative total is stored without a sign, since getFloatRes drops it, so the minus is
		// added here for display.
		txtNegativeEval.setText(String.format(getString(R.string.negative_eval), "-" + negativeTotle));

		listView.addHeaderView(view);

		listView.setAdapter(_adapter = new BaseAdapter<Map<String, Object>>(this, _list, R.layout.list_eval_item) {
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item) {
				String nickName = item.get("nickname").toString();
				String createDateTime = item.get("create_datetime").toString();
				String indicatorName = item.get("indicator_name").toString();
				String indicatorValue = item.get("indicator_value").toString();

				// The sign is read from the raw value string: one containing "+" is drawn green,
				// anything else red.
				if (indicatorValue.contains("+")) {
					indicatorValue = CommonUtil.getColorStr(indicatorValue, "#16a086");
				} else {
					indicatorValue = CommonUtil.getColorStr(indicatorValue, "#fd0100");
				}
				TextView txtEval = (TextView) helper.getView(R.id.txtEval);
				// The formatted string is parsed as HTML so that markup in the colored value is
				// rendered, not shown as text.
				txtEval.setText(
						Html.fromHtml(String.format(EvalActivity.this.getString(R.string.eval_list_item_content2), indicatorName, indicatorValue)));

				helper.setText(R.id.txtContent, String.format(EvalActivity.this.getString(R.string.eval_list_item_content1),
						nickName, DateUtil.toFriendlyDate(createDateTime)));
			}
		});

	}

	/**
	 * 初始化雷达图数据
	 */
	private void initSpiderWebChart() {
		// Totals are rebuilt from the counters each time, so counters filled later would not show
		// until this runs again.
		frontTotle = frontListen + frontRead + frontSpeak + frontDiscuss + frontExercise + frontPractice;
		negativeTotle = negativeListen + negativeRead + negativeSpeak + negativeDiscuss + negativeExercise + negativePractive;

		List<Integer> list = new ArrayList<Integer>(10);
		list.add(frontListen);
		list.add(frontRead);
		list.add(frontSpeak);
		list.add(frontDiscuss);
		list.add(frontExercise);
		list.add(frontPractice);

		list.add(negativeListen);
		list.add(negativeRead);
		list.add(negativeSpeak);
		list.add(negativeDiscuss);
		list.add(negativeExercise);
		list.add(negativePractive);

		// One maximum is taken over both series so that both polygons share the same scale; a
		// highest count of 23 gives an axis maximum of 30.
		_spiderWebChart.setMaxValue(getMaxValue(list));

		List<TitleValueEntity> data1 = new ArrayList<TitleValueEntity>();
		// Both series use the same axis order (listen, read, speak, discuss, exercise, practice),
		// so point i of one series matches point i of the other.
		data1.add(new TitleValueEntity(getString(R.string.eval_content1), frontListen));
		data1.add(new TitleValueEntity(getString(R.string.eval_content2), frontRead));
		data1.add(new TitleValueEntity(getString(R.string.eval_content3), frontSpeak));
		data1.add(new TitleValueEntity(getString(R.string.eval_content4), frontDiscuss));
		data1.add(new TitleValueEntity(getString(R.string.eval_content5), frontExercise));
		data1.add(new TitleValueEntity(getString(R.string.eval_content6), frontPractice));

		List<TitleValueEntity> data2 = new ArrayList<TitleValueEntity>();
		data2.add(new TitleValueEntity(getResources().getString(R.string.eval_content1), negativeListen));
		data2.add(new TitleValueEntity(getResources().getString(R.string.eval_content2), negativeRead));
		data2.add(new TitleValueEntity(getResources().getString(R.string.eval_content3), negativeSpeak));
		data2.add(new TitleValueEntity(getResources().getString(R.string.eval_content4), negativeDiscuss));
		data2.add(new TitleValueEntity(getResources().getString(R.string.eval_content5), negativeExercise));
		data2.add(new TitleValueEntity(getResources().getString(R.string.eval_content6), negativePractive));

		List<List<TitleValueEntity>> data = new ArrayList<List<TitleValueEntity>>();
		data.add(data1);
		data.add(data2);

		_spiderWebChart.setData(data);
		_spiderWebChart.setLatitudeNum(5);

	}

	/**
	 * 设置分项值
	 *
	 * @param m
	 */
	private void setIndicatorValue(Map<String, Object> m) {
		// The trimmed name is compared with the six category strings; a name matching none of them
		// is skipped and affects no counter.
		String indicatorName = m.get("indicator_name").toString().trim();
		String indicatorValue = m.get("indicator_value").toString();
		// A value of 1 goes into the "front" counter and any other number into the "negative" one;
		// text that is not a number throws.
		int isPositive = Integer.parseInt(m.get("is_positive").toString());// 1-positive; otherwise negative

		if (indicatorName.equals(getString(R.string.eval_content1))) {
			if (isPositive == 1) {
				// Compound assignment of a float into an int truncates each addition: adding
				// "+2.5" to 0 leaves 2, and adding it again gives 4, not 5.
				frontListen += getFloatRes(indicatorValue);// 听课
			} else {
				negativeListen += getFloatRes(indicatorValue);
			}
		} else if (indicatorName.equals(getString(R.string.eval_content2))) {
			if (isPositive == 1) {
				frontRead += getFloatRes(indicatorValue);// 阅读
			} else {
				negativeRead += getFloatRes(indicatorValue);
			}
		} else if (indicatorName.equals(getString(R.string.eval_content3))) {
			if (isPositive == 1) {
				frontSpeak += getFloatRes(indicatorValue);// 发言
			} else {
				negativeSpeak += getFloatRes(indicatorValue);
			}
		} else if (indicatorName.equals(getString(R.string.eval_content4))) {
			if (isPositive == 1) {
				frontDiscuss += getFloatRes(indicatorValue);// 讨论
			} else {
				negativeDiscuss += getFloatRes(indicatorValue);
			}
		} else if (indicatorName.equals(getString(R.string.eval_content5))) {
			if (isPositive == 1) {
				frontExercise += getFloatRes(indicatorValue);// 作业
			} else {
				negativeExercise += getFloatRes(indicatorValue);
			}
		} else if (indicatorName.equals(getString(R.string.eval_content6))) {
			if (isPositive == 1) {
				frontPractice += getFloatRes(indicatorValue);// 练习
			} else {
				negativePractive += getFloatRes(indicatorValue);
			}
		}
	}

	/**
	 * 获取集合中最大值,并向上取整到10的倍数
	 *
	 * @param list
	 */
	private int getMaxValue(List<Integer> list) {
		// Starting at 0 means that if all values are zero, or the list is empty, the result is 0
		// and no rounding happens.
		int max = 0;
		for (Integer integer : list) {
			if (integer > max) {
				max = integer;
			}
		}

		// Rounds up to the next multiple of 10: 23 % 10 = 3, so 7 is added to give 30, while 30
		// itself is kept as it is.
		if (max % 10 != 0) {
			max += (10 - max % 10);
		}

		return max;
	}

	/**
	 * 解析分值(去掉首位的正负号)
	 *
	 * @param score
	 */
	private float getFloatRes(String score) {
		// The first character is always dropped, so "+3" gives 3.0 and "-1.5" gives 1.5; the
		// string must start with a sign, or a digit is lost.
		return Float.parseFloat(score.substring(1));
	}

	@OnClick({ R.id.imgViewLeft })
	public void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.imgViewLeft:
				// Left toolbar image acts as back navigation.
				backtoActivity();
				break;
		}
	}
}
