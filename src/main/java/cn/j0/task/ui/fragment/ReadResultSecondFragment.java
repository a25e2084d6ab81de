/*
 * Shows the words of one reading task with their average scores, loaded only when something calls
 * asyncGetReadResultWrong. initViewOnce just stores the host activity and the Task under "task";
 * the request then sends the task id, class id and current user's uuid. A 200 reply is parsed into
 * list and bound through ReadResultSecondAdapter, and the public isLoad flag records that such a
 * reply arrived. Since the load reads task, activity and progressView, it must not be called
 * before initViewOnce has run.
 */
package cn.j0.task.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.List;

@ContentView(R.layout.fragment_read_result_second)
public class ReadResultSecondFragment extends BaseFragment {

    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.llytTitle)
    private LinearLayout llytTitle;

    private ReadResultStatisticsActivity activity;
    private Task task;
    private List<Read> list;
    /**
     * Becomes true on any 200 reply, even when the parsed list is empty; nothing in this class
     * sets it back to false.
     */
    public boolean isLoad = false;

    @Override
    protected void initViewOnce(View view) {
        activity = (ReadResultStatisticsActivity) getActivity();
        // No request is made here; the word list is fetched only through asyncGetReadResultWrong.
        task = (Task) getArguments().getSerializable("task");
    }

    @Override
    protected void initViewAlways(View view) {

    }

    public void asyncGetReadResultWrong() {
        // The spinner starts before the request and is stopped on both success and error.
        progressView.start();
        GroupApi.getInstance().getReadResultWrong(task.getTaskId(), String.valueOf(task.getClassId()),
                Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(activity) {
                    @Override
                    public void success(JSONObject response) {
                        progressView.stop();
                        int status = response.getInteger("status");
                        // Other statuses show a toast built from the status and the server message
                        // and leave isLoad as it was.
                        if (status == 200) {
                            isLoad = true;
                            list = Read.readResultWrongFormJSONObject(response);
                            // A null or empty list keeps the title row hidden and sets no adapter.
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
        llytTitle.setVisibility(View.VISIBLE);
        // Each call builds a new adapter, so a repeated successful load replaces the rows rather
        // than adding to them.
        listView.setAdapter(new ReadResultSecondAdapter(activity, list));
    }

    class ReadResultSecondAdapter extends BaseAdapter {
        private List<Read> mList;
        private LayoutInflater mInflater;

        public ReadResultSecondAdapter(Context context, List<Read> list) {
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
                convertView = mInflater.inflate(R.layout.list_read_result_second, null);
                holder = new ViewHolder(convertView);
            }

            // The ViewHolder constructor tags the view, so this lookup serves new and recycled
            // rows alike.
            holder = (ViewHolder) convertView.getTag();
            Read read = mList.get(position);
            // The average score is shown with one decimal in the default locale; for example 3.46
            // becomes 3.5.
            holder.txtScore.setText(String.format("%.1f", read.getAverageScore()));
            holder.txtWord.setText(read.getText());

            return convertView;
        }

        class ViewHolder {
            TextView txtWord;
            TextView txtScore;

            public ViewHolder(View view) {
                txtWord = (TextView) view.findViewById(R.id.txtWord);
                txtScore = (TextView) view.findViewById(R.id.txtScore);
                view.setTag(this);
            }
        }
    }


}
