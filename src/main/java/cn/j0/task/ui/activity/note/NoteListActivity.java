/*
 * Shows a paged list of the current user's wrong exam items, filtered by the entry id, exam type,
 * state and reason. preOnCreate reads the entry extras and subscribes to reason updates.
 * postOnCreate builds the row adapter and loads page one through asyncGetNoteList(boolean), which
 * appends each page to examList. A NoteOnScrollListener is attached only once a full page has
 * arrived, and it requests later pages through the same method, sharing pageNum, finish and
 * pageFailed with it. The filter dialog calls the three-argument overload, which restarts at page
 * one and replaces examList, while masterNote toggles a row's master flag on the server and
 * broadcasts the change.
 */
package cn.j0.task.ui.activity.note;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.wrong.SysReason;
import cn.j0.task.dao.bean.wrong.notelist.Exam;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.widgets.WrongFliterDialog;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DateUtil;
import cn.j0.task.utils.KVO;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 错题列表
 *
 */
@ContentView(R.layout.activity_note_list)
public class NoteListActivity extends BaseActivity implements KVO.Observer
{
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    private DisplayImageOptions options;// 图片设置
    /**
     * Sent unchanged, together with isExamFrom and isSysReasonEnter, on every list request.
     */
    private String mId;
    private String mName;
    private boolean isExamFrom; // 是否是从来源进入
    /**
     * Type filter as a dialog index, sent as is: 0 is the all entry, 1 to 5 the exam types, 6 the
     * unknown entry.
     */
    private int mExamType = 0;
    /**
     * State filter as a dialog index (0 all, 1 master, 2 not_master entry), sent as is with every
     * page request.
     */
    private int mMasterFlag = 0;
    /**
     * The empty string is the id of the dialog's all entry, so by default that entry is
     * preselected.
     */
    private String mSysReasonId = "";
    private boolean isSysReasonEnter; // 是否知识点进入
    /**
     * Rows shown by the adapter; paging appends to it, and a successful filter change replaces it
     * with a new list.
     */
    private List<Exam> examList;
    private BaseAdapter adapter;
    private View footView;
    /**
     * True while no page request is in flight; onScroll clears it before requesting and the page
     * callbacks set it again.
     */
    private boolean finish = true;// 是否允许分页
    private int pageSize = 20;// 页码大小
    /**
     * Last page requested; paging continues only while the row count equals pageSize * pageNum.
     */
    private int pageNum = 1;// 页码
    private boolean pageFailed = false;// a next page failed: the user's next scroll lowers pageNum

    @Override
    protected void preOnCreate()
    {
        // Undone in onDestroy; the events reach onEvent, which updates reasons on the loaded rows.
        BaseApplication.getInstance().getKvo().registerObserver("updateReasonTypeSuccess", this);
        mId = getIntent().getStringExtra("id");
        mName = getIntent().getStringExtra("name");
        isExamFrom = getIntent().getBooleanExtra("isExamFrom", false);
        // Only the reason statistics pass a reason; opened from a source or a tag, the reason
        // filter stays at "all" ("").
        if (getIntent().hasExtra("sysReasonId")) mSysReasonId = getIntent().getStringExtra("sysReasonId");
        isSysReasonEnter = getIntent().getBooleanExtra("isSysReasonEnter", false);
        // Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
        // instead of four.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState)
    {
        this.setAppSupportActionBar(toolbar, mName);
        examList = new ArrayList<Exam>();
        footView = View.inflate(this, R.layout.footview_comment_list, null);
        // On older Android versions a footer added after setAdapter is accepted only if one was
        // present when the adapter was set, so one is added here and removed again below.
        listView.addFooterView(footView);
        listView.setAdapter(adapter = new BaseAdapter<Exam>(this, examList, R.layout.list_my_wrong_item)
        {
            @Override
            public void convert(ViewHolder helper, final Exam item)
            {
                String type = "";
                // Codes 1 to 5 map to labels; any other value leaves the title empty.
                int examType = item.getExamType();
                if (examType == 1)
                {
                    type = getString(R.string.exam_type_1_text);
                }
                else if (examType == 2)
                {
                    type = getString(R.string.exam_type_2_text);
                }
                else if (examType == 3)
                {
                    type = getString(R.string.exam_type_3_text);
                }
                else if (examType == 4)
                {
                    type = getString(R.string.exam_type_4_text);
                }
                else if (examType == 5)
                {
                    type = getString(R.string.exam_type_5_text);
                }
                helper.setText(R.id.txtTitle, type);

                ImageLoader.getInstance().displayImage(item.getExamImgurl(),
                        (ImageView)helper.getView(R.id.imgViewExamCover), options);
                    
                // 最后更新时间
                helper.setText(R.id.txtUpdateTime, DateUtil.toFriendlyDate(item.getCreateDatetime()));                
                
                // Each name is prefixed with the separator and substring(1) drops the first one,
                // e.g. reasons A and B give "、A、B" and then "A、B".
                if (item.getSysReasons() != null && !item.getSysReasons().isEmpty())
                {
                    StringBuilder sb = new StringBuilder();
                    for (SysReason reasonn : item.getSysReasons())
                    {
                        sb.append("、" + reasonn.getSysReasonName());
                    }
                    helper.setText(R.id.txtWrongReason,
                            String.format(getString(R.string.wrong_reason_text), sb.toString().substring(1)));
                }
                else
                {
                    helper.setText(R.id.txtWrongReason, getString(R.string.wrong_reason_none_text));
                }

                ImageView imgViewMaster = (ImageView)helper.getView(R.id.imgViewMaster);
                TextView txtMaster = (TextView)helper.getView(R.id.txtMaster);
                // A flag of 0 hides the marker and offers R.string.master as the action; any other
                // value shows the marker and offers R.string.not_master.
                if (item.getMasterFlag() == 0)
                {
                    imgViewMaster.setVisibility(View.GONE);
                    txtMaster.setText(R.string.master);
                }
                else
                {
                    imgViewMaster.setVisibility(View.VISIBLE);
                    txtMaster.setText(R.string.not_master);
                }
                txtMaster.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The flag is read at tap time, so once masterNote has updated the item
                        // the next tap sends the opposite value.
                        masterNote(item.getItemExamId(), item.getMasterFlag());
                    }
                });

                // 点击事件
                helper.getConvertView().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt("itemExamId", item.getItemExamId());
                        // The detail screen gets only the item exam id.
                        gotoActivity(WrongDetailActivity.class, bundle);
                    }
                });
            }
        });
        listView.removeFooterView(footView);// 在请求下一页之前移除footView
        asyncGetNoteList(true); // 获取question

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_one_text, menu);
        // The shared one-item menu is reused, and its title is set to the filter label.
        menu.findItem(R.id.action_menu).setTitle("筛选");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_menu:
                List<String> reasonCategories = new ArrayList<String>();
                final Map<String, String> map = new HashMap<String, String>();
                // Stays -1 when no entry matches the current reason id; with duplicate ids the
                // last match wins.
                int reasonIndex = -1;

                List<SysReason> list = new ArrayList<SysReason>();
                // 添加'全部'选项
                SysReason extraSysReason = new SysReason();
                extraSysReason.setSysReasonName(getString(R.string.all_text));
                // The empty id matches the default mSysReasonId and means no reason filter.
                extraSysReason.setSysReasonId("");
                list.add(extraSysReason);
                List<SysReason> sysReasons = NoteDataManager.getInstance().getSysReasons();
                if (sysReasons != null && !sysReasons.isEmpty())
                {
                    list.addAll(sysReasons);
                }
                for (int i = 0; i < list.size(); i++)
                {
                    SysReason sysReason = list.get(i);
                    // Names are the map keys, so two reasons with the same name both resolve to
                    // the id of the later one.
                    map.put(sysReason.getSysReasonName(), sysReason.getSysReasonId());
                    reasonCategories.add(sysReason.getSysReasonName());
                    if (mSysReasonId.equals(sysReason.getSysReasonId()))
                    {
                        reasonIndex = i;
                    }
                }

                // The selected index is sent directly as the exam type, so indexes 1 to 5 line up
                // with the codes shown in convert.
                String[] typeCategories = { getString(R.string.all_text), getString(R.string.exam_type_1_text),
                        getString(R.string.exam_type_2_text), getString(R.string.exam_type_3_text),
                        getString(R.string.exam_type_4_text), getString(R.string.exam_type_5_text),
                        getString(R.string.unknow_text) };
                String[] stateCategories = { getString(R.string.all_text), getString(R.string.master),
                        getString(R.string.not_master) };
                new WrongFliterDialog(this).initTypeUI(Arrays.asList(typeCategories), mExamType)
                        .initStateUI(Arrays.asList(stateCategories), mMasterFlag)
                        .initReasonUI(reasonCategories, reasonIndex)
                        .setOkClickListener(new WrongFliterDialog.OnOKClickListener()
                        {
                            @Override
                            public void getOptions(int typeIndex, int stateIndex, int reasonIndex)
                            {
                                // Maps the picked label back to its id; the filter fields change
                                // only once this request succeeds.
                                asyncGetNoteList(typeIndex, stateIndex, map.get(reasonCategories.get(reasonIndex)));
                            }
                        }).show();
                // After the dialog is shown this falls through to the superclass call.
                break;
            case android.R.id.home:
                backtoActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @param isFirst
     * @Description: 异步获取错题列表
     */
    private void asyncGetNoteList(final boolean isFirst)
    {
        // Only the first load shows the circular progress; later pages show the footer instead.
        if (isFirst)
        {
            progressView.start();
        }
        // Uses the committed filter fields and the current pageNum, which onScroll has already
        // advanced for a next page.
        GroupApi.getInstance().getNoteList(isSysReasonEnter, isExamFrom, mId, mExamType, mMasterFlag, pageNum,
                mSysReasonId, Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this)
                {
                    @Override
                    public void success(JSONObject response)
                    {
                        int status = response.getInteger("status");
                        if (status == 200)
                        {
                            List<Exam> list = Exam.getExams(response.getJSONArray("exams"));
                            if (list != null && !list.isEmpty())
                            {
                                // Appends, so earlier pages stay; an empty or missing page changes
                                // nothing.
                                examList.addAll(list);
                                adapter.reloadData(examList);
                            }
                        }
                        else
                        {
                            showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                        }
                        if (isFirst)
                        {
                            progressView.stop();
                            // Fewer than pageSize rows on the first load means there is no further
                            // page, so no scroll listener is attached.
                            if (examList.size() >= pageSize)
                            {
                                listView.setOnScrollListener(new NoteOnScrollListener());
                            }
                        }
                        else
                        {
                            // Re-enables onScroll; pageNum keeps its advanced value, so a failed
                            // page is asked for again only after pageFailed lowers it.
                            finish = true;
                            if (status != 200)
                            {
                                pageFailed = true;
                            }
                            // Takes away the footer that onScroll added, if one is attached.
                            if (listView.getFooterViewsCount() > 0)
                            {
                                listView.removeFooterView(footView);
                            }
                        }
                    }

                    @Override
                    public void error(Throwable error)
                    {
                        // Same bookkeeping as success, except that a failed next page always sets
                        // pageFailed.
                        if (isFirst)
                        {
                            progressView.stop();
                            if (examList.size() >= pageSize)
                            {
                                listView.setOnScrollListener(new NoteOnScrollListener());
                            }
                        }
                        else
                        {
                            finish = true;
                            pageFailed = true;
                            if (listView.getFooterViewsCount() > 0)
                            {
                                listView.removeFooterView(footView);
                            }
                        }
                        showToastText(error.getMessage());
                    }
                });
    }

    /**
     * @param itemExamId
     * @param masterFlag
     * @Description: 设值错题为已掌握/未掌握
     */
    private void masterNote(final int itemExamId, final int masterFlag)
    {
        showLoadingDialog();
        // Sends the opposite of the current flag: 0 becomes 1, any other value becomes 0.
        GroupApi.getInstance().masterNote(itemExamId, masterFlag == 0 ? 1 : 0,
                Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this)
                {
                    @Override
                    public void success(JSONObject response)
                    {
                        closeLoadingDialog();
                        int status = response.getInteger("status");
                        if (status == 200)
                        {
                            // 更新数据源
                            for (Exam exam : examList)
                            {
                                // Only the first row with this id is updated.
                                if (exam.getItemExamId() == itemExamId)
                                {
                                    exam.setMasterFlag(masterFlag == 0 ? 1 : 0);
                                    break;
                                }
                            }
                            // The broadcast below carries true when the item's flag has just
                            // become 1, and false when it went back to 0.
                            adapter.notifyDataSetChanged();

                            // 成功后刷新错题列表
                            BaseApplication
                                    .getInstance()
                                    .getKvo()
                                    .fire("updateMasterSuccess", masterFlag == 0 ? true : false);
                        }
                        else
                        {
                            showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                        }
                    }

                    @Override
                    public void error(Throwable error)
                    {
                        closeLoadingDialog();
                        showToastText(AppUtil.getResponseErrorMessage(error));
                    }
                });
    }

    /**
     * @param examType
     * @param masterFlag
     * @param sysReasonId
     * @Description: 获取错题列表
     */
    private void asyncGetNoteList(final int examType, final int masterFlag, final String sysReasonId)
    {
        // A filter change always restarts at page one and clears any pending retry.
        pageNum = 1;
        pageFailed = false;
        showLoadingDialog();
        GroupApi.getInstance().getNoteList(isSysReasonEnter, isExamFrom, mId, examType, masterFlag, pageNum,
                sysReasonId, Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this)
                {
                    @Override
                    public void success(JSONObject response)
                    {
                        closeLoadingDialog();
                        int status = response.getInteger("status");
                        if (status == 200)
                        {
                            // Replaces the list object and hands the new one to reloadData, so
                            // later appends in asyncGetNoteList(boolean) go into the list the
                            // adapter shows.
                            examList = Exam.getExams(response.getJSONArray("exams"));
                            adapter.reloadData(examList);
                            // Jumps back to the top so the new results start in view.
                            listView.setSelection(0);

                            // 更新筛选条件状态
                            mExamType = examType;
                            // Committed only on success, so a failed request leaves the previous
                            // filters in effect for paging and for the dialog's preselection.
                            mMasterFlag = masterFlag;
                            mSysReasonId = sysReasonId;
                            // A full first page attaches a fresh listener so paging resumes under
                            // the new filters.
                            if (examList != null && examList.size() >= pageSize)
                            {
                                listView.setOnScrollListener(new NoteOnScrollListener());
                            }
                        }
                        else
                        {
                            showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                        }
                    }

                    @Override
                    public void error(Throwable error)
                    {
                        closeLoadingDialog();
                        showToastText(error.getMessage());
                    }
                });

    }

    @Override
    public void onEvent(String event, Object... args)
    {
        if (event.equals("updateReasonTypeSuccess"))
        {
            // args[0] is the item exam id, parsed from its string form, and args[1] is that item's
            // new reason list.
            int id = Integer.parseInt(args[0].toString());
            List<SysReason> list = (List<SysReason>)args[1];
            // Every row with that id gets the list, not only the first.
            for (Exam exam : examList)
            {
                if (id == exam.getItemExamId())
                {
                    exam.setSysReasons(list);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the next page when the list is scrolled to its last row and every page so far came
     * back full.
     */
    private final class NoteOnScrollListener implements AbsListView.OnScrollListener
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Lowered here rather than on failure, so the relayout after a failed page does not
            // ask for it again at once.
            if (pageFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL)
            {
                pageFailed = false;
                pageNum--;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // Example: with pageSize 20 and pageNum 1, reaching row 20 of 20 fires and asks for
            // page 2. If page 2 returns 15 rows, 35 is not 40 and paging stops. If it fails, 20 is
            // not 40 until the next touch scroll lowers pageNum back to 1, and then reaching the
            // bottom asks for page 2 again.
            if ((firstVisibleItem + visibleItemCount == totalItemCount)
                    && (firstVisibleItem + visibleItemCount == pageSize * pageNum) && finish)
            {
                // Clearing finish and adding the footer both stop a second request for the same
                // position, since the footer raises totalItemCount above pageSize * pageNum.
                finish = false;
                // 显示底部滚动条到达目标
                listView.addFooterView(footView);
                pageNum++;
                asyncGetNoteList(false);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in preOnCreate, so reason updates stop once the activity is
        // destroyed.
        BaseApplication.getInstance().getKvo().removeObserver("updateReasonTypeSuccess", this);
    }
}
