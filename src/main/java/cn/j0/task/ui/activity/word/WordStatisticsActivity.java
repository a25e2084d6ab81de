/*
 * Shows, for one group task, a list of words with how many students got each word wrong and how
 * many wrong attempts there were in total. postOnCreate sets the toolbar and starts the request.
 * The callback fills the shared list field, and only a successful, non-empty result reveals the
 * header row and attaches the adapter, which reads that same list. Tapping a row sends the task
 * and the chosen Word under the keys "task" and "word" to WrongWordDetailActivity, which reads
 * them back under those same keys.
 */
package cn.j0.task.ui.activity.word;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Word;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.widgets.MaterialRippleLayout;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * 词汇统计
 */
@ContentView(R.layout.activity_word_statistics)
public class WordStatisticsActivity extends BaseActivity {

	/** 组任务信息 */
	private Task task;
	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;
	@ViewInject(R.id.progress_pv_circular)
	private ProgressView progressView;
	@ViewInject(R.id.listView)
	private ListView listView;
	private List<Word> list;

	@Override
	protected void preOnCreate() {
		// The task extra must be present, because asyncGetWordStatistics dereferences it for both
		// the task id and the class id.
		this.task = (Task) getIntent().getSerializableExtra("task");
	}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		setAppSupportActionBar(toolbar, R.string.wrong_statistics);
		asyncGetWordStatistics();
	}

	/**
	 * 异步获取作业对应词汇的统计
	 */
	private void asyncGetWordStatistics() {
		progressView.start();
		// The class id is sent as a string, and the caller is identified by the current session
		// user's uuid; the spinner started above is stopped on both callback paths.
		GroupApi.getInstance().getWordStatistics(task.getTaskId(), String.valueOf(task.getClassId()), Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {

			@Override
			public void success(JSONObject response) {
				progressView.stop();
				int status = response.getInteger("status");
				// The response's own status field decides success, compared with HTTP 200; any
				// other value shows the server message in a formatted toast and leaves the list
				// hidden.
				if (status == HttpURLConnection.HTTP_OK) {
					list = Word.wordStatisticsFormJSONObject(response);
					// A null or empty result leaves the header hidden and no adapter set, so the
					// screen stays blank rather than showing an empty table.
					if (list != null && !list.isEmpty()) {
						initListView();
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
	 * Must run only after list is filled, because both the adapter and the click handler read that
	 * field.
	 */
	private void initListView() {
		findViewById(R.id.llytTitle).setVisibility(View.VISIBLE);
		listView.setAdapter(new WordStatisticsAdapter(WordStatisticsActivity.this, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("task", task);
				// position indexes the same list the adapter displays, so the Word passed on
				// matches the tapped row; it is cast to Serializable to fit the bundle.
				bundle.putSerializable("word", (Serializable) list.get(position));
				gotoActivity(WrongWordDetailActivity.class, bundle);
			}
		});
	}

	class WordStatisticsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Word> mList;

		/**
		 * 自定义适配器构造方法
		 * 
		 * @param context
		 * @param list
		 */
		public WordStatisticsAdapter(Context context, List<Word> list) {
			mList = list;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * getView节省视图资源的类,相当于findviewbyid
		 */
		class ViewHolder {
			TextView txtWord, txtWrongStuCount, txtWrongTotalCount;

			/**
			 * 携带参数的构造方法
			 * 
			 * @param rootView
			 */
			public ViewHolder(View rootView) {
				// 实例化资源
				txtWord = (TextView) rootView.findViewById(R.id.txtWord);
				txtWrongStuCount = (TextView) rootView.findViewById(R.id.txtWrongStuCount);
				txtWrongTotalCount = (TextView) rootView.findViewById(R.id.txtWrongTotalCount);
				// 将控件保存到rootView
				rootView.setTag(this);
			}
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of an exception.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are wrapped in a ripple layout and the ViewHolder tags that wrapper;
			// recycled rows skip inflation, so both paths end by reading holder back from the tag.
			ViewHolder holder;
			// （当前）第一次显示时加载视图布局文件
			if (convertView == null) {
				// 获取视图布局文件
				convertView = MaterialRippleLayout.on(mInflater.inflate(R.layout.list_word_statistics, null)).rippleOverlay(true).rippleAlpha(0.2f)
						.rippleColor(0xFF585858).rippleHover(true).create();
				// 实例化视图控件（不用每次迭加子视图，节省反复的刷新资源）
				holder = new ViewHolder(convertView);
			}
			// 将保存的控件取回并使用（相当于findviewbyid）
			holder = (ViewHolder) convertView.getTag();

			// 获取当前位置的词汇对象
			Word word = mList.get(position);

			holder.txtWord.setText(word.getWord());
			// String.valueOf turns the counts into text; passing a number to setText directly
			// would select the resource-id overload instead.
			holder.txtWrongStuCount.setText(String.valueOf(word.getNumWrongUser()));
			holder.txtWrongTotalCount.setText(String.valueOf(word.getNumWrongCount()));

			return convertView;
		}

	}

}
