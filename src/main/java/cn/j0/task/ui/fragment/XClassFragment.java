/*
 * Shows micro-lesson records (XClass) in a swipe-to-refresh ListView, either page by page for one
 * class or, when launched with a date, all of that day's records in a single request. initViewOnce
 * reads the launch arguments and starts the first load. asyncGetXClasses first settles classId,
 * fetching the user's classes and taking the first one if it is empty, then requests page pageNum
 * and appends the rows to xClassList, which the adapter renders. Paging runs on the shared fields
 * finish, pageNum, pageFailed and footView, and XclassOnScrollListener drives it once a first load
 * leaves at least pageSize rows. showSelectGroupDialog switches the class and reloads from page 1.
 */
package cn.j0.task.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.dao.bean.clazz.ClazzListResponse;
import cn.j0.task.dao.bean.xclass.XClass;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.FragmentArgs;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.xclass.XClassDetailActivity;
import cn.j0.task.ui.widgets.MaterialRippleLayout;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.CommonUtil;
import cn.j0.task.utils.DateUtil;
import cn.j0.task.utils.StringUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 微课
 */
@ContentView(R.layout.fragment_xclass)
public class XClassFragment extends BaseFragment {

	public static final String TAG = XClassFragment.class.getSimpleName();

	private static final String FRAGMENTARGS_KEY_GROUP = "group";// 当前选中的班级
	private static final String FRAGMENTARGS_KEY_DATE = "date";

	/**
	 * True while no next-page request is in flight; onScroll sets it false before requesting, and
	 * both callbacks of a non-first load set it back.
	 */
	private boolean finish = true;// 加载完毕
	/**
	 * Used only locally: a list holding exactly pageSize * pageNum rows is taken to mean another
	 * page may exist. It is never sent with the request.
	 */
	private int pageSize = 15;// 每页个数
	/**
	 * 1-based page that asyncGetXClasses requests next; a reload resets it to 1 and onScroll
	 * raises it.
	 */
	private int pageNum = 1;// 页码
	private boolean pageFailed = false;// a next page failed: the user's next scroll lowers pageNum

	@ViewInject(R.id.refreshControl)
	private SwipeRefreshLayout refreshControl;

	@ViewInject(R.id.listView)
	private ListView listView;
	private ClassRoomRecordAdapter adapter;

	/** 列表底部刷新 */
	private View footView;

	/**
	 * 通过跳转获取的变量
	 */
	private Clazz group;// 群组
	private String date;// 时间

	/** 全部数据 */
	private List<XClass> xClassList;

	private HashMap<String, Integer> groupMap;

	/** 用户的班级，筛选时从中选择 */
	private List<Clazz> groupList;

	/**
	 * Matched in the filter dialog to preselect the current class, and passed to the detail screen
	 * on item click.
	 */
	public String classId;// 班级id
	public String className;// 班级名
	private User user;

	/**
	 * Stores the class and date under the keys that initViewOnce reads back, then hosts this
	 * fragment in FragmentContainerActivity.
	 */
	public static void launch(Activity from, Clazz group, String date) {
		FragmentArgs args = new FragmentArgs();
        args.add(FRAGMENTARGS_KEY_GROUP, group);
        args.add(FRAGMENTARGS_KEY_DATE, date);
		FragmentContainerActivity.launch(from, XClassFragment.class, args);
	}

	@Override
	protected void initViewOnce(View view) {

		// Without arguments, group and date stay null, so the class is resolved later from the
		// user's classes.
		if (getArguments() != null) {
			group = (Clazz) getArguments().getSerializable(FRAGMENTARGS_KEY_GROUP);
			date = getArguments().getString(FRAGMENTARGS_KEY_DATE);
		}

		user = Session.getInstance().getCurrentUser();

		if (group != null) {
			classId = group.getClassId();
		}

		xClassList = new ArrayList<>();

		// 底部刷新
		footView = View.inflate(getActivity(), R.layout.footview_comment_list,
				null);
		// The footer is added before setAdapter so that ListView wraps the adapter and footers can
		// be added later, which older Android versions require. It is removed right away so that
		// it shows only while a next page loads.
		listView.addFooterView(footView);
		adapter = new ClassRoomRecordAdapter(getActivity(), xClassList);
		listView.setAdapter(adapter);
		listView.removeFooterView(footView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While a page loads, the footer row sits at position xClassList.size(), so this
				// guard ignores taps on it.
				if (position >= xClassList.size()) {
					return;
				}
				XClass xClass = xClassList.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("classId", classId);
				bundle.putInt("xclassId", xClass.getXclassId());
				bundle.putString("name", xClass.getXclassName());
				gotoActivity(XClassDetailActivity.class, bundle);
			}
		});

		int[] colors = getResources().getIntArray(R.array.google_colors);
		refreshControl.setColorSchemeColors(colors);

		// Converts 24dp to pixels for the end offset of the refresh spinner.
		refreshControl.setProgressViewOffset(false, 0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						24, getResources().getDisplayMetrics()));
		refreshControl
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh always reloads page 1 of the current class, even when
						// the fragment was opened with a date.
						asyncGetXClasses(true);
					}
				});

		// The spinner shows before any request starts; each callback hides it again.
		refreshControl.setRefreshing(true);

		// Class paging starts here unless a date came in (that day's records load below); with no
		// class from the launch arguments, asyncGetXClasses first looks up the user's first class.
		if (StringUtil.isBlank(date)) {
			asyncGetXClasses(true);
		}

		if (!StringUtil.isBlank(date)) {
			asyncGetScheduleXclassList();
		}
	}

	@Override
	protected void initViewAlways(View view) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		AppCompatActivity activity = (AppCompatActivity) getActivity();

		// The host is cast to AppCompatActivity, so the fragment needs one with a support action
		// bar.
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setTitle(R.string.main_menu_xclass);

		// In MainActivity's drawer the activity's own 筛选 opens showSelectGroupDialog.
		setHasOptionsMenu(!(getActivity() instanceof MainActivity));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The menu's single action_menu item is retitled as the filter entry.
		inflater.inflate(R.menu.menu_one_text, menu);
		MenuItem menuItem = menu.findItem(R.id.action_menu);
		menuItem.setTitle(R.string.filter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_menu) {
			showSelectGroupDialog();
		}
		// The filter click also falls through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lets the user pick one of the classes loaded with getGroups; the records of the chosen class
	 * are then loaded from page 1. The classes are fetched first when none are loaded yet.
	 */
	public void showSelectGroupDialog() {
		// A null groupList means the classes were never fetched. On success the callback stores
		// them and calls this method again so the dialog opens. On failure groupList stays null,
		// so the next tap fetches again.
		if (groupList == null) {
			GroupApi.getInstance().getGroups(user.getUuid(), new FastJsonCallback(getActivity()) {
				@Override
				public void success(JSONObject jsonObject) {
					ClazzListResponse response = ClazzListResponse.getClassesResponseFromJsonObject(jsonObject);
					if (response.getStatus() == 200 && response.getClazzs() != null) {
						groupList = response.getClazzs();
						showSelectGroupDialog();
					} else {
						showToastText(response.getMessage());
					}
				}
			});
			return;
		}
		// An empty list means the classes were fetched and the user has none.
		if (groupList.isEmpty()) {
			showToastText("暂无群组!");
			return;
		}
		String[] names = new String[groupList.size()];
		// Stays -1 when no class matches classId, so the dialog preselects nothing.
		int selectedIndex = -1;
		for (int i = 0; i < groupList.size(); i++) {
			names[i] = groupList.get(i).getClassName();
			if (TextUtils.equals(groupList.get(i).getClassId(), classId)) {
				selectedIndex = i;
			}
		}
		new MaterialDialog.Builder(getActivity()).title(R.string.xclass_select_group).items(names)
				.itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						// which indexes groupList directly because names was built in the same
						// order.
						classId = groupList.get(which).getClassId();
						className = groupList.get(which).getClassName();
						// Lets MainActivity refresh its title and menu after the class changes.
						if (getActivity() instanceof MainActivity) {
							((MainActivity) getActivity()).invalidTitleAndMenu();
						}
						asyncGetXClasses(true);
						// Returning true makes the dialog accept the choice.
						return true;
					}
				}).show();
	}

	/**
	 * 通过日期来获取数据
	 */
	private void asyncGetScheduleXclassList() {
		// A single request with no paging. The scroll listener is not attached here.
		refreshControl.setRefreshing(true);

		GroupApi.getInstance().getXclassesByDate(date, user.getUuid(),
				new FastJsonCallback(getActivity()) {
					@Override
					public void success(JSONObject response) {
						refreshControl.setRefreshing(false);
						int status = response.getInteger("status");
						if (status == 200) {
							List<XClass> list = XClass.xClassesFormJSONObject(response);
							if (list != null && !list.isEmpty()) {
								// Replaces the list object itself and points the adapter at it, so
								// later appends in asyncGetXClasses land in this list. An empty
								// result keeps the previous rows.
								xClassList = list;
								adapter.reloadData(xClassList);
							}
						} else {
							showToastText(AppUtil.getFormatMessage(status,
									response.getString("message")));
						}
					}

					@Override
					public void error(Throwable error) {
						refreshControl.setRefreshing(false);
						showToastText(AppUtil.getResponseErrorMessage(error));
					}
				});
	}

	/**
	 * 异步分页获取微课数据
	 *
	 * @param isFirst 是否从第一页重新加载
	 */
	private void asyncGetXClasses(final boolean isFirst) {

		// No class yet: fetch the user's classes, take the first one, and retry with the same
		// isFirst.
		if (TextUtils.isEmpty(classId)) {
			GroupApi.getInstance().getGroups(user.getUuid(),
					new FastJsonCallback(getActivity()) {
						@Override
						public void success(JSONObject jsonObject) {
							ClazzListResponse response = ClazzListResponse
									.getClassesResponseFromJsonObject(jsonObject);

							if (response.getStatus() == 200) {

								groupList = response.getClazzs();
								if (groupList != null && !groupList.isEmpty()) {
									classId = groupList.get(0).getClassId();
									className = groupList.get(0).getClassName();

									if (getActivity() instanceof MainActivity) {
										((MainActivity) getActivity()).invalidTitleAndMenu();
									}
									// classId is now set, so this call takes the paging branch.
									asyncGetXClasses(isFirst);
								} else {
									showToastText("暂无群组!");
									refreshControl.setRefreshing(false);
								}
							} else {
								refreshControl.setRefreshing(false);
								showToastText(response.getMessage());
							}
						}

						@Override
						public void error(Throwable error) {
							refreshControl.setRefreshing(false);
							super.error(error);
						}
					});
		} else {

			// A reload starts at page 1 and clears the old rows at once, so the previous class's
			// records vanish before the new page arrives.
			if (isFirst) {
				pageNum = 1;
				pageFailed = false;
				if (!xClassList.isEmpty()) {
					xClassList.clear();
					adapter.reloadData(xClassList);
				}
			}
			refreshControl.setRefreshing(true);
			// Only pageNum is sent, so the server decides how many rows a page holds.
			GroupApi.getInstance().getXClasses(classId, pageNum, user.getUuid(),
					new FastJsonCallback(getActivity()) {
						@Override
						public void success(JSONObject response) {
							refreshControl.setRefreshing(false);
							int status = response.getInteger("status");
							if (status == 200) {
								List<XClass> list = XClass.xClassesFormJSONObject(
										response);
								if (list != null && !list.isEmpty()) {
									xClassList.addAll(list);
									adapter.reloadData(xClassList);
								}

							} else {
								showToastText(AppUtil.getFormatMessage(status,
										response.getString("message")));
							}
							// After a first load, paging is enabled only if the list reached
							// pageSize. For example, 12 rows with pageSize 15 attach no listener,
							// so no further page is ever requested.
							if (isFirst) {
								if (xClassList.size() >= pageSize) {
									listView.setOnScrollListener(new XclassOnScrollListener());
								}
							} else {
								// Lets the next scroll request again. pageFailed makes the next
								// touch scroll step pageNum back, so the failed page is asked for
								// again.
								finish = true;
								if (status != 200) {
									pageFailed = true;
								}
								// The count check avoids removing a footer that is not there.
								if (listView.getFooterViewsCount() > 0) {
									listView.removeFooterView(footView);
								}
							}
						}

						@Override
						public void error(Throwable error) {
							refreshControl.setRefreshing(false);
							// Mirrors the success path, except that any transport error of a
							// next-page load marks it as failed.
							if (isFirst) {
								if (xClassList.size() >= pageSize) {
									listView.setOnScrollListener(new XclassOnScrollListener());
								}
							} else {
								finish = true;
								pageFailed = true;
								if (listView.getFooterViewsCount() > 0) {
									listView.removeFooterView(footView);
								}
							}
							showToastText(AppUtil.getResponseErrorMessage(error));
						}
					});
		}
	}

	/**
	 * Keeps a reference to the list it is given rather than a copy. Because initViewOnce passes
	 * xClassList itself, rows appended to that list show after notifyDataSetChanged.
	 */
	class ClassRoomRecordAdapter extends BaseAdapter {
		private List<XClass> mList;
		private LayoutInflater mInflater;

		public ClassRoomRecordAdapter(Context context, List<XClass> list) {
			mList = list;
			mInflater = LayoutInflater.from(context);
		}

		public void reloadData(List<XClass> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list shows zero rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are wrapped in MaterialRippleLayout for a touch ripple. The ViewHolder tags
			// the wrapper, and recycled views read that tag back below.
			if (convertView == null) {
				convertView = MaterialRippleLayout.on(mInflater.inflate(
						R.layout.list_classroom_record_item, parent, false))
						.rippleOverlay(true).rippleAlpha((float) .2)
						.rippleColor(0xFF585858).rippleHover(true).create();
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			XClass xClass = mList.get(position);

			// The cover image is cached in memory and on disk, decoded as RGB_565, and drawn with
			// corners rounded by 10dp converted to pixels. The options are rebuilt on every bind.
			ImageLoader.getInstance().displayImage(xClass.getCoverUrl(),
					holder.imgViewBg,
					new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).considerExifParams(true)
							.displayer(new RoundedBitmapDisplayer(CommonUtil.dip2px(getActivity(), 10)))
							.build());

			holder.txtXClassName.setText(xClass.getXclassName());
			holder.txtCreator.setText(xClass.getNickname());
			// DateUtil.toFriendlyDate formats the start time for display.
			holder.txtStartDateTime.setText(DateUtil.toFriendlyDate(xClass.getStartDatetime()));
			return convertView;
		}

		class ViewHolder {
			ImageView imgViewBg;
			TextView txtXClassName;
			TextView txtStartDateTime;
			TextView txtCreator;

			public ViewHolder(View view) {
				imgViewBg = (ImageView) view.findViewById(R.id.imgViewBg);
				txtXClassName = (TextView) view.findViewById(R.id.txtXClassName);
				txtStartDateTime = (TextView) view.findViewById(R.id.txtStartDateTime);
				txtCreator = (TextView) view.findViewById(R.id.txtCreator);
				// The tag goes on the view passed in, which is the ripple wrapper that getView
				// returns as convertView.
				view.setTag(this);
			}
		}
	}

	/**
	 * Requests the next page when the last row comes into view and the list is exactly full for
	 * the pages loaded so far, and steps back a failed page once the user scrolls again.
	 */
	private final class XclassOnScrollListener implements
			AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Lowered here rather than on failure, so the relayout after a failed page does not
			// ask for it again at once.
			if (pageFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				// Example: page 2 fails, so pageNum stays 2 and pageFailed is set. The next touch
				// scroll lowers pageNum to 1, and with 15 rows equal to 15 * 1 at the bottom,
				// onScroll raises it to 2 again and retries.
				pageFailed = false;
				pageNum--;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Equals totalItemCount when the bottom row is visible. totalItemCount counts the
			// footer while it is attached.
			int lastItemUnImg = firstVisibleItem + visibleItemCount;
			if (lastItemUnImg == totalItemCount) {
				// Example: at pageNum 2, 30 rows at the bottom equal 15 * 2, so page 3 is
				// requested. A short page such as 22 rows never matches, so paging stops. While
				// the footer shows, the total is 31 and does not match either.
				if (lastItemUnImg == pageSize * pageNum) {// 表示要加载更多
					if (finish) {
						// onScroll fires repeatedly while the bottom stays visible, so clearing
						// finish first keeps only one request in flight.
						finish = false;
						listView.addFooterView(footView);
						pageNum++;
						asyncGetXClasses(false);
					}
				}
			}
		}
	}
}
