/*
 * Shows the current user's weeklies as a paged list with pull-to-refresh, and opens the detail
 * screen for a tapped row. asyncGetWeeklies is the single loader: with isFirst true it resets to
 * page 1 and clears the list, otherwise it fetches pageNum and appends the results. A
 * WeeklyOnScrollListener is installed only after a first load that filled at least one page. It
 * raises pageNum and calls the loader when the bottom row is reached and the item count equals
 * pageSize times pageNum. The flags finish and pageFailed, shared by the callbacks and the
 * listener, keep one page request in flight and let a failed page be retried.
 */
package cn.j0.task.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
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
import cn.j0.task.dao.bean.weekly.Weekly;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.weekly.WeeklyDetailActivity;
import cn.j0.task.ui.widgets.MaterialRippleLayout;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DateUtil;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的周视图页面
 *
 */
@ContentView(R.layout.fragment_weekly)
public class WeeklyFragment extends BaseFragment {

  @ViewInject(R.id.refreshControl)
  private SwipeRefreshLayout refreshControl;

  @ViewInject(R.id.listView)
  private ListView listView;

  private List<Weekly> weeklyList;
  private WeeklyAdapter adapter;
  private User user;
  private String search;

  private View footView;
  /**
   * finish is true while no next-page request is in flight; onScroll clears it before loading, and
   * the callbacks set it back.
   */
  private boolean finish = true;
  /**
   * pageSize is not sent with the request; it is only compared with item counts, so a next page is
   * asked for only while every page loaded so far held exactly pageSize items.
   */
  private int pageSize = 20;
  private int pageNum = 1;

  /**
   * Set when a next-page request fails, so the user's next scroll lowers pageNum again.
   */
  private boolean pageFailed = false;

  public final static String TAG = "WeeklyFragment";

  /**
   * 在FragmentContainerActivity中打开WeeklyFragment
   */
  public static void launch(Activity from) {
    FragmentContainerActivity.launch(from, WeeklyFragment.class, null);
  }

  @Override
  protected void initViewOnce(View view) {
    user = Session.getInstance().getCurrentUser();
    weeklyList = new ArrayList<>();
    footView = View.inflate(getActivity(), R.layout.footview_comment_list, null);
    // The footer is added before setAdapter and removed at once, so the ListView wraps the adapter
    // for footers; platform versions before API 19 reject addFooterView on a list that already has
    // a plain adapter.
    listView.addFooterView(footView);
    adapter = new WeeklyAdapter(getActivity(), weeklyList);
    listView.setAdapter(adapter);
    listView.removeFooterView(footView);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click on the loading footer has a position past the last weekly and is ignored.
        if (position >= weeklyList.size()) {
          return;
        }
        Weekly weekly = weeklyList.get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("weekly", weekly);
        gotoActivity(WeeklyDetailActivity.class, bundle);
      }
    });
    // 设置startRefresh的圆圈颜色渐变
    int[] colors = getResources().getIntArray(R.array.google_colors);
    refreshControl.setColorSchemeColors(colors);

    refreshControl.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
    // 添加下拉监听
    refreshControl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Pulling down drops any search text and reloads from page 1.
        search = "";
        asyncGetWeeklies(true, search);
      }
    });
    // The spinner is shown before the first load; search is still null at this point.
    refreshControl.setRefreshing(true);
    asyncGetWeeklies(true, search);
  }

  @Override
  protected void initViewAlways(View view) {
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Opened by launch it sits in FragmentContainerActivity; in MainActivity's drawer the
    // activity keeps its own title.
    if (!(getActivity() instanceof MainActivity)) {
      FragmentContainerActivity fragmentContainerActivity = (FragmentContainerActivity) getActivity();
      fragmentContainerActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      fragmentContainerActivity.getSupportActionBar().setTitle(R.string.main_menu_my_weekly);
    }
    setHasOptionsMenu(false);
  }

  public void asyncGetWeeklies(final boolean isFirst, String search) {
    this.search = search;
    // A fresh load clears the list and any failed-page state, and the adapter is told at once so
    // stale rows vanish while the request runs.
    if (isFirst) {
      this.pageNum = 1;
      this.pageFailed = false;
      if (!weeklyList.isEmpty()) {
        weeklyList.clear();
        adapter.reloadData(weeklyList);
      }
    }
    refreshControl.setRefreshing(true);

    GroupApi.getInstance().getWeeklyList(pageNum, search, user.getUuid(),
        new FastJsonCallback(this.getActivity()) {
          @Override
          public void success(JSONObject response) {
            refreshControl.setRefreshing(false);
            int status = response.getInteger("status");
            if (status == 200) {
              List<Weekly> list = Weekly.weekliesFormJSONObject(response);
              if (list != null && !list.isEmpty()) {
                // Rows are appended, so a next page adds below what is shown; an empty or null
                // page changes nothing.
                weeklyList.addAll(list);
                adapter.reloadData(weeklyList);
              }
            } else {
              showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
            }

            // After a first load the scroll listener is installed only if at least pageSize rows
            // arrived; with 12 rows no listener is installed.
            if (isFirst) {
              if (weeklyList.size() >= pageSize) {
                listView.setOnScrollListener(new WeeklyOnScrollListener());
              }
            } else {
              // finish reopens the scroll trigger, and a non-200 status marks the page failed so
              // the next touch-scroll lowers pageNum; the footer is removed only if it is still
              // attached.
              finish = true;
              if (status != 200) {
                pageFailed = true;
              }
              if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footView);
              }
            }
          }

          @Override
          public void error(Throwable error) {
            refreshControl.setRefreshing(false);

            if (isFirst) {
              if (weeklyList.size() >= pageSize) {
                listView.setOnScrollListener(new WeeklyOnScrollListener());
              }
            } else {
              // A failed next page leaves pageNum raised, so the counts stop matching until the
              // scroll listener lowers it.
              pageFailed = true;
              finish = true;
              if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footView);
              }
            }
            showToastText(AppUtil.getResponseErrorMessage(error));
          }
        });
  }

  private final class WeeklyOnScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // Lowered here rather than on failure, so the relayout after a failed page does not ask for
      // it again at once.
      if (pageFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
        pageFailed = false;
        // With 20 rows shown and page 2 failed, pageNum drops from 2 back to 1, so 20 == 20 * 1
        // holds again and reaching the bottom retries page 2.
        pageNum--;
      }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

      int totalCount = firstVisibleItem + visibleItemCount;
      // With pageSize 20, a first page of 20 rows reaches the bottom with 20 == 20 * 1, so pageNum
      // becomes 2 and page 2 is requested; if it brings 15 rows, the total of 35 never equals 40
      // and loading stops. The footer counts in totalItemCount while attached, but finish is false
      // then, so no second request starts.
      if (totalCount == totalItemCount && totalCount == pageSize * pageNum && finish) {
        finish = false;
        listView.addFooterView(footView);
        WeeklyFragment.this.pageNum++;
        asyncGetWeeklies(false, search);
      }
    }
  }


  class WeeklyAdapter extends BaseAdapter {
    private List<Weekly> mList;
    private LayoutInflater mInflater;

    public WeeklyAdapter(Context context, List<Weekly> list) {
      this.mList = list;
      mInflater = LayoutInflater.from(context);
    }

    public void reloadData(List<Weekly> list) {
      this.mList = list;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return (mList == null) ? 0 : mList.size();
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
      if (convertView == null) {
        // Each row is wrapped in a ripple layout; the holder tags the wrapper returned by
        // create(), which is the view getTag reads later.
        convertView = MaterialRippleLayout.on(mInflater.inflate(R.layout.list_weekly_item, parent, false))
          .rippleOverlay(true)
          .rippleAlpha(0.2f)
          .rippleColor(0xFF585858)
          .rippleHover(true)
          .create();
        new ViewHolder(convertView);
      }

      ViewHolder holder = (ViewHolder) convertView.getTag();

      Weekly weekly = mList.get(position);
      // The cover is scaled exactly to the image view and EXIF orientation is applied; these
      // options are built anew on every bind.
      ImageLoader.getInstance().displayImage(weekly.getCoverUrl(), holder.imgViewCover,
          new DisplayImageOptions.Builder()
              .cacheInMemory(true)
              .bitmapConfig(Bitmap.Config.RGB_565)
              .imageScaleType(ImageScaleType.EXACTLY)
              .cacheOnDisk(true)
              .considerExifParams(true)
              .build());
      holder.txtWeeklyTitle.setText(weekly.getWeeklyTitle());
      // The date line joins the friendly begin and end dates with a separator character.
      holder.txtDateTime.setText(DateUtil.toFriendlyDate(weekly.getBeginDatetime()) + "一" +
              DateUtil.toFriendlyDate(weekly.getEndDatetime()));

      return convertView;
    }

    class ViewHolder {
      ImageView imgViewCover;
      TextView txtWeeklyTitle;
      TextView txtDateTime;

      public ViewHolder(View view) {
        imgViewCover = (ImageView) view.findViewById(R.id.imgViewCover);
        txtWeeklyTitle = (TextView) view.findViewById(R.id.txtWeeklyTitle);
        txtDateTime = (TextView) view.findViewById(R.id.txtDateTime);
        view.setTag(this);
      }
    }

  }

}
