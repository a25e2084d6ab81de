/*
 * Loads the reader homepage for the current session user and builds a list screen from it: a
 * header with a rotating banner and a sideways hot-books strip, followed by a list of booklists.
 * asyncGetHomepageData starts the spinner and calls the API. On status 200 it fills bannerList,
 * booklistList and bookList and calls updateView, which inflates the header, lets initBannerView
 * and initHotBooksView fill it, then attaches header and adapter to listView. A network error
 * shows a retry text only if no response has arrived yet; tapping that text hides it and repeats
 * the request. The header's "more" and "all" areas are routed through onClick to two list screens.
 */
package cn.j0.task.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.IReaderApi;
import cn.j0.task.dao.bean.ireader.Banner;
import cn.j0.task.dao.bean.ireader.Book;
import cn.j0.task.dao.bean.ireader.Booklist;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.activity.ireader.BookDetailActivity;
import cn.j0.task.ui.activity.ireader.BookListActivity;
import cn.j0.task.ui.activity.ireader.BooklistListActivity;
import cn.j0.task.ui.activity.ireader.HotBooksAdapter;
import cn.j0.task.ui.activity.ireader.IReaderMainActivity;
import cn.j0.task.ui.activity.ireader.ImgViewScroll;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_book_list)
public class BookListFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;
    @ViewInject(R.id.txtLoadFailed)
    private TextView txtLoadFailed;
    @ViewInject(R.id.listView)
    private ListView listView;

    /**
     * Host activity cast once, used for toasts and as the hot-books adapter context; hosting this
     * fragment in any other activity type throws ClassCastException here.
     */
    private IReaderMainActivity activity;
    /**
     * Set on the first response of any status and never reset, so later network errors only toast
     * and keep the retry text hidden.
     */
    private boolean isLoadFinished=false;

    /**
     * These three stay null until a status-200 response fills them from "results"; updateView and
     * the click listeners read them afterwards.
     */
    private List<Banner> bannerList;
    private List<Booklist> booklistList;
    private List<Book> bookList;

    private View headView;
    private ImgViewScroll imgViewScroll;
    private LinearLayout llytDot;
    private RecyclerView recyclerView;
    private List<View> images;

    @Override
    protected void initViewOnce(View view) {
        activity = (IReaderMainActivity) getActivity();

        txtLoadFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding first means a second failure can make the retry text visible again.
                txtLoadFailed.setVisibility(View.GONE);
                asyncGetHomepageData();
            }
        });

        asyncGetHomepageData();
    }

    @Override
    protected void initViewAlways(View view) {

    }

    //首页数据
    private void asyncGetHomepageData(){
        progressView.start();
        // Keyed by the uuid of the user currently held in Session, so a user must be logged in
        // before this runs.
        IReaderApi.getInstance().getHomepageData(Session.getInstance().getCurrentUser().getUuid(),new FastJsonCallback(getActivity()) {
            @Override
            public void success(JSONObject response) {
                // Stopped before branching so the spinner ends for both the success and the error
                // status paths.
                progressView.stop();
                isLoadFinished=true;
                int status=response.getInteger("status");
                if(status==200){
                    JSONObject result=response.getJSONObject("results");
                    bannerList=Banner.bannersFromJsonArray(result.getJSONArray("banner"));
                    booklistList=Booklist.homepageBooklistFromJsonArray(result.getJSONArray("booklists"));
                    bookList=Book.homepageBooksFromJsonArray(result.getJSONArray("books"));
                    updateView();
                }else{
                    // On a non-200 status the lists keep their previous values and the view is not
                    // rebuilt; only the server message, formatted with the status, is shown.
                    activity.showToastText(AppUtil.getFormatMessage(status,response.getString("message")));
                }
            }

            @Override
            public void error(Throwable e) {
                progressView.stop();
                // Retry is offered only while nothing has loaded; once a response came in, the
                // existing content stays and just a toast appears.
                if(!isLoadFinished){
                    txtLoadFailed.setVisibility(View.VISIBLE);
                }

                activity.showToastText("请求失败!");
            }
        });

    }

    private void updateView(){

        // Inflated with no parent so the ListView gives the header its own list layout params when
        // it is added.
        headView=View.inflate(getActivity(),R.layout.headview_book_list,null);
        imgViewScroll= (ImgViewScroll) headView.findViewById(R.id.imgViewScroll);
        llytDot= (LinearLayout) headView.findViewById(R.id.llytDot);
        recyclerView= (RecyclerView) headView.findViewById(R.id.recyclerView);
        headView.findViewById(R.id.llytMore).setOnClickListener(this);
        headView.findViewById(R.id.llytAll).setOnClickListener(this);

        // Both header sections are filled before the header is attached, and each does nothing if
        // its list is null or empty.
        initBannerView();
        initHotBooksView();
        // Header is added before setAdapter, which older Android versions require for header
        // views; it then takes list position 0.
        listView.addHeaderView(headView);
        //书单
        BaseAdapter<Booklist> baseAdapter=new BaseAdapter<Booklist>(getActivity(),booklistList,R.layout.list_main_book_list_item) {
            @Override
            public void convert(ViewHolder helper, Booklist item) {
                helper.setText(R.id.txtBook,item.getListName());
            }
        };
        listView.setAdapter(baseAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle=new Bundle();
                // position 0 is the header view
                bundle.putParcelable("bookList",(Parcelable) booklistList.get(position-1));
                gotoActivity(BookListActivity.class,bundle);
            }
        });

    }

    //初始化BannerView
    private void initBannerView(){
        // With no banners, images stays null and the scroller is never started, leaving the banner
        // area empty.
        if(bannerList!=null&&!bannerList.isEmpty()){
            images=new ArrayList<View>();
            ImageView img;
            for(Banner banner:bannerList){
                img=new ImageView(getActivity());
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap reports the scroller's current index rather than the tapped
                        // banner, since each ImageView listener is the same and carries no
                        // position.
                        Toast.makeText(getActivity(), "点击了:"+imgViewScroll.getCurIndex(), Toast.LENGTH_SHORT).show();
                    }
                });

                // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap
                // memory; images are cached in memory and on disk so re-entering the screen does
                // not refetch them.
                ImageLoader.getInstance().displayImage(banner.getCoverUrl(), img, new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build());
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                images.add(img);
            }

            imgViewScroll.start(getActivity(), images, 4000, llytDot, R.layout.view_scroll_bottom, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
        }
    }

    private void initHotBooksView(){
        if(bookList!=null&&!bookList.isEmpty()){
            // Horizontal orientation makes the hot books scroll sideways inside the header while
            // the ListView scrolls vertically.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            HotBooksAdapter hotBooksAdapter=new HotBooksAdapter(activity, bookList);

            hotBooksAdapter.setOnItemClickListener(new HotBooksAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Bundle bundle=new Bundle();
                    // The RecyclerView has no header, so its position indexes bookList directly,
                    // unlike the ListView listener that subtracts one.
                    bundle.putParcelable("book",(Parcelable) bookList.get(position));
                    gotoActivity(BookDetailActivity.class,bundle);
                }
            });

            recyclerView.setAdapter(hotBooksAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two header ids are handled; any other view registered here does nothing.
        switch (v.getId()){
            case R.id.llytMore:
                gotoActivity(BookListActivity.class);
                break;
            case R.id.llytAll:
                gotoActivity(BooklistListActivity.class);
                break;
        }
    }
}
