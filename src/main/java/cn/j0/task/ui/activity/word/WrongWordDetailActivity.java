/*
 * Lists, for one word of a group task, each student who got it wrong and how many times. It
 * expects the task and the Word placed under "task" and "word" by the word statistics screen. The
 * word is used both in the toolbar title and as an id in the request, and the response fills the
 * list field. As on the word screen, the header row appears and the adapter is set only when the
 * result is non-empty; rows here have no click handling.
 */
package cn.j0.task.ui.activity.word;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * 错词学生统计
 */
@ContentView(R.layout.activity_wrong_word_detail)
public class WrongWordDetailActivity extends BaseActivity {

	/** 组任务信息 */
	private Task task;
	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;
	@ViewInject(R.id.progress_pv_circular)
	private ProgressView progressView;
	@ViewInject(R.id.listView)
	private ListView listView;
	/** 词汇对象 */
	private Word word;
	private List<Word> list;

	@Override
	protected void preOnCreate() {
		this.task = (Task) getIntent().getSerializableExtra("task");
		// Both extras are required: the title and the request dereference word, and the request
		// dereferences task.
		word = (Word) getIntent().getSerializableExtra("word");
	}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		// wrong_word_stu_hint is used as a format pattern whose single argument is the word's
		// text.
		setAppSupportActionBar(toolbar, String.format(getString(R.string.wrong_word_stu_hint), word.getWord()));
		asyncGetWrongWordDetail();
	}

	/**
	 * 异步获取错词统计
	 */
	private void asyncGetWrongWordDetail() {
		progressView.start();
		// Takes the same task, class and session-user parameters as the word statistics call, plus
		// the Word's id to select the word.
		GroupApi.getInstance().getWrongWordDetail(task.getTaskId(), String.valueOf(task.getClassId()), Session.getInstance().getCurrentUser().getUuid(), word.getId(), new FastJsonCallback(this) {

			@Override
			public void success(JSONObject response) {
				progressView.stop();
				int status = response.getInteger("status");
				if (status == HttpURLConnection.HTTP_OK) {
					// Each Word returned here carries a student's nickname and that student's
					// wrong count rather than word totals; the adapter reads only those two
					// fields.
					list = Word.detailFormJSONObject(response);
					if (list != null && !list.isEmpty()) {
						initListView();
					}
				} else {
					// A non-200 status shows the server message; the spinner has already been
					// stopped above.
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

	private void initListView() {
		// The header row is made visible only here, together with the adapter.
		findViewById(R.id.llytTitle).setVisibility(View.VISIBLE);
		listView.setAdapter(new WrongWordDetailAdapter(WrongWordDetailActivity.this, list));
	}

	class WrongWordDetailAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Word> mList;

		/**
		 * 自定义适配器构造方法
		 * 
		 * @param context
		 * @param list
		 */
		public WrongWordDetailAdapter(Context context, List<Word> list) {
			mList = list;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * getView节省视图资源的类,相当于findviewbyid
		 */
		class ViewHolder {
			TextView txtStuName, txtWrongCount;

			/**
			 * 携带参数的构造方法
			 * 
			 * @param rootView
			 */
			public ViewHolder(View rootView) {
				// 实例化资源
				txtStuName = (TextView) rootView.findViewById(R.id.txtStuName);
				txtWrongCount = (TextView) rootView.findViewById(R.id.txtWrongCount);
				// 将控件保存到rootView
				rootView.setTag(this);
			}
		}

		@Override
		public int getCount() {
			// A null list yields zero rows.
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
			// Rows are plain inflated layouts with no ripple wrapper; the holder created on first
			// inflation is tagged onto the row and always read back from the tag.
			ViewHolder holder;
			// （当前）第一次显示时加载视图布局文件
			if (convertView == null) {
				// 获取视图布局文件
				convertView = mInflater.inflate(R.layout.list_wrong_word_detail, null);
				// 实例化视图控件（不用每次迭加子视图，节省反复的刷新资源）
				holder = new ViewHolder(convertView);
			}
			// 将保存的控件取回并使用（相当于findviewbyid）
			holder = (ViewHolder) convertView.getTag();

			// 获取当前位置的学生错词对象
			Word word = mList.get(position);

			holder.txtStuName.setText(word.getNickName());
			holder.txtWrongCount.setText(String.valueOf(word.getStuWrongCount()));

			return convertView;
		}
	}
}
