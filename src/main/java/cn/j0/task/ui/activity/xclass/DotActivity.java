/*
 * Ranks students by how many dots they placed, with one row per student showing a click count. The
 * Dot list arrives as a parcelable extra; initData merges entries sharing a uuid into the first
 * Dot seen for that uuid, raises its click count, then sorts the rows in descending order. Tapping
 * a row passes that representative Dot plus the full unmerged list to DotDetailActivity, which
 * filters by uuid itself. A flag written back into the intent stops a repeated run of initData
 * from counting twice.
 */
package cn.j0.task.ui.activity.xclass;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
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
import cn.j0.task.dao.bean.xclass.Dot;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.widgets.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 打点统计
 */
@ContentView(R.layout.activity_xclass)
public class DotActivity extends BaseActivity {

	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;
	@ViewInject(R.id.listView)
	private ListView listView;

	/** 所有的 */
	private ArrayList<Dot> dotArrayList;
	/** 去重后的集合 */
	private List<Dot> dotList;

	@Override
	protected void preOnCreate() {
		// Must be non-null, because initData iterates it without a check.
		dotArrayList = getIntent().getParcelableArrayListExtra("dotList");

		dotList = new ArrayList<Dot>();
	}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		setAppSupportActionBar(toolbar, "打点统计");

		initData();

		listView.setAdapter(new DotAdapter(DotActivity.this, dotList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("dot", (Parcelable) dotList.get(position));
				bundle.putParcelableArrayList("dotList", dotArrayList);
				gotoActivity(DotDetailActivity.class, bundle);
			}
		});
	}

	private void initData() {
		List<String> tempList = new ArrayList<String>();
		// dotCounted is false on the first run; it is set by the write-back after the loop.
		boolean counted = getIntent().getBooleanExtra("dotCounted", false);

		for (Dot d : dotArrayList) {
			if (!tempList.contains(d.getUuid())) {
				tempList.add(d.getUuid());
				// The first Dot for a uuid becomes that row's representative, and the same object
				// is kept, so count changes below also show in dotArrayList.
				dotList.add(d);
			} else {
				for (Dot dd : dotList) {
					// Each later Dot with the same uuid adds one to the representative's count;
					// for example, three dots from one student add 2 to the first one's existing
					// count. When counted is true, the merge still happens but counts are left
					// alone.
					if (!counted && d.getUuid().equals(dd.getUuid())) {
						int count = dd.getClickCount();
						count++;
						dd.setClickCount(count);
					}
				}
			}
		}
		// Writes the flag back into this activity's intent, so a later initData run on that intent
		// does not raise the counts again.
		getIntent().putExtra("dotCounted", true);

		// 按点击次数降序排列
		Collections.sort(dotList, new Comparator<Dot>() {

			@Override
			public int compare(Dot left, Dot right) {
				// Returns 1 when right has more clicks, which puts higher counts first: counts 2
				// and 5 sort as 5, 2. Collections.sort is stable, so ties keep their first-seen
				// order.
				int hits0 = left.getClickCount();
				int hits1 = right.getClickCount();
				if (hits1 > hits0) {
					return 1;
				} else if (hits1 == hits0) {
					return 0;
				} else {
					return -1;
				}
			}
		});
	}

	/**
	 * 打点时间格式转换
	 */
	private String getStartSec(int startSec) {
		// Formats seconds as minutes and seconds: 0 gives 0", 45 gives 45", and 125 gives 2'5"
		// with no padding on the seconds; negative values fall into the under-60 branch.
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

	class DotAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Dot> mList;

		/**
		 * 自定义适配器构造方法
		 * 
		 * @param context
		 * @param list
		 */
		public DotAdapter(Context context, List<Dot> list) {
			mList = list;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * getView节省视图资源的类,相当于findviewbyid
		 */
		class ViewHolder {
			TextView txtName, txtClickCount;

			/**
			 * 携带参数的构造方法
			 * 
			 * @param rootView
			 */
			public ViewHolder(View rootView) {
				// 实例化资源
				txtName = (TextView) rootView.findViewById(R.id.txtWord);
				// The row reuses ids from a word-list layout: txtWord, looked up just before,
				// shows the nickname and txtWrongCount shows the click count.
				txtClickCount = (TextView) rootView.findViewById(R.id.txtWrongCount);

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
			// Rows are ripple-wrapped as on the word statistics screen, and the holder is always
			// read back from the wrapper's tag.
			ViewHolder holder;
			// （当前）第一次显示时加载视图布局文件
			if (convertView == null) {
				// 获取视图布局文件
				convertView = MaterialRippleLayout.on(mInflater.inflate(R.layout.list_wrong_word_item, null)).rippleOverlay(true).rippleAlpha(0.2f).rippleColor(0xFF585858)
						.rippleHover(true).create();
				// 实例化视图控件（不用每次迭加子视图，节省反复的刷新资源）
				holder = new ViewHolder(convertView);
			}
			// 将保存的控件取回并使用（相当于findviewbyid）
			holder = (ViewHolder) convertView.getTag();

			// 获取当前位置的打点对象
			Dot dot = mList.get(position);

			holder.txtName.setText(dot.getNickName());
			holder.txtClickCount.setText(String.valueOf(dot.getClickCount()));

			return convertView;
		}
	}

}
