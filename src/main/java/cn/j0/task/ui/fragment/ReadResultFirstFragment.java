/*
 * Shows a ranked list of students' reading scores for one task, requested as soon as the view is
 * first built. initViewOnce takes the host activity and the Task stored under "task" in the
 * arguments, then asyncGetReadResultSort sends the task id, class id and current user's uuid. A
 * 200 reply is parsed into list, and initListView binds it to ReadResultFirstAdapter and wires row
 * clicks. Tapping a student with a positive score opens AdminReplyActivity for that student, while
 * a zero score only shows a hint. The host must be a ReadResultStatisticsActivity or the cast in
 * initViewOnce fails.
 */
package cn.j0.task.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.AppConstant;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Read;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.activity.read.ReadResultStatisticsActivity;
import cn.j0.task.ui.activity.task.AdminReplyActivity;
import cn.j0.task.ui.widgets.MaterialRippleLayout;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.List;

@ContentView(R.layout.fragment_read_result_first)
public class ReadResultFirstFragment extends BaseFragment {

    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.llytTitle)
    private LinearLayout llytTitle;

    /**
     * Cast once in initViewOnce and used as the callback context, the adapter context and the
     * target for toasts.
     */
    private ReadResultStatisticsActivity activity;
    private Task task;
    /**
     * Rows from the last 200 reply, shared by the adapter and the click listener; it stays null
     * until such a reply arrives.
     */
    private List<Read> list;

    @Override
    protected void initViewOnce(View view) {
        activity = (ReadResultStatisticsActivity) getActivity();
        task = (Task) getArguments().getSerializable("task");
        asyncGetReadResultSort();
    }

    @Override
    protected void initViewAlways(View view) {

    }

    private void asyncGetReadResultSort() {
        // The spinner is stopped in both success and error, so it does not keep running after any
        // reply.
        progressView.start();
        GroupApi.getInstance().getReadResultSort(task.getTaskId(), String.valueOf(task.getClassId()),
                Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(activity) {
                    @Override
                    public void success(JSONObject response) {
                        progressView.stop();
                        int status = response.getInteger("status");
                        // Any other status becomes a toast built from the status and the server's
                        // message, and the list stays hidden.
                        if (status == 200) {
                            list = Read.readResultSortFormJSONObject(response);
                            // A null or empty list leaves the title row hidden and no adapter set,
                            // so the screen shows only the stopped spinner.
                            if (list != null && !list.isEmpty()) {
                                initListView();
                            }
                        } else {
                            activity.showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                        }
                    }

                    @Override
                    public void error(Throwable error) {
                        progressView.stop();
                        activity.showToastText(AppUtil.getResponseErrorMessage(error));
                    }
                });

    }

    private void initListView() {
        // The column title row is made visible only once there are rows to put under it.
        llytTitle.setVisibility(View.VISIBLE);
        listView.setAdapter(new ReadResultFirstAdapter(activity, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header view, so position indexes list directly. A score above
                // zero counts as submitted; a score of 0 shows the no-submit hint instead of
                // opening the reply screen.
                if (list.get(position).getScore() > 0) {
                    Bundle bundle = new Bundle();
                    // taskId is sent as an int, so getTaskId must hold a numeric string or
                    // parseInt throws here.
                    bundle.putInt("taskId", Integer.parseInt(task.getTaskId()));
                    bundle.putString("taskType", AppConstant.READ_TYPE);
                    bundle.putString("classId", task.getClassId());
                    bundle.putString("name", list.get(position).getNickName());
                    bundle.putString("replyUuid", list.get(position).getStudentUuid());
                    gotoActivity(AdminReplyActivity.class, bundle);
                } else {
                    activity.showErrorHintTost(R.string.no_submit_hint);
                }
            }

        });
    }

    class ReadResultFirstAdapter extends BaseAdapter {
        private List<Read> mList;
        private LayoutInflater mInflater;

        public ReadResultFirstAdapter(Context context, List<Read> list) {
            this.mList = list;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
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
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_read_result_first, null);
                // The inflated row is wrapped in a ripple layout and the wrapper becomes the
                // recycled view; ViewHolder tags this wrapper and finds the three text views
                // inside it.
                convertView = MaterialRippleLayout.on(convertView).rippleOverlay(true).rippleAlpha(0.2f).rippleColor(0xff585858).rippleHover(true).create();
                holder = new ViewHolder(convertView);
            }

            // This works for fresh and recycled rows alike, because the ViewHolder constructor
            // stores itself as the view's tag.
            holder = (ViewHolder) convertView.getTag();
            Read read = mList.get(position);
            // Rank is position plus one, so the first row shows 1 and the ranking follows the
            // order the server returned.
            holder.txtSort.setText(String.valueOf(position + 1));
            holder.txtStuName.setText(read.getNickName());

            // Both branches set all three colors because a recycled row still carries the colors
            // of the student it showed before.
            if (read.getScore() == 0) {
                holder.txtScore.setText(R.string.no_submit);
                holder.txtScore.setTextColor(getResources().getColor(R.color.red));
                holder.txtSort.setTextColor(getResources().getColor(R.color.red));
                holder.txtStuName.setTextColor(getResources().getColor(R.color.red));

            } else {
                holder.txtScore.setText(String.valueOf(read.getScore()));
                holder.txtScore.setTextColor(Color.parseColor("#16A085"));
                holder.txtSort.setTextColor(Color.parseColor("#16A085"));
                holder.txtStuName.setTextColor(Color.parseColor("#16A085"));
            }

            return convertView;
        }

        class ViewHolder {
            TextView txtSort;
            TextView txtStuName;
            TextView txtScore;

            public ViewHolder(View view) {
                txtSort = (TextView) view.findViewById(R.id.txtSort);
                txtStuName = (TextView) view.findViewById(R.id.txtStuName);
                txtScore = (TextView) view.findViewById(R.id.txtScore);
                view.setTag(this);
            }
        }

    }

}
