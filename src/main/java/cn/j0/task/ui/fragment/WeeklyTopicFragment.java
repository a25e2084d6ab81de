/*
 * Lists the topics passed in the arguments under "topics", showing each topic's name, and opens
 * TopicDetailActivity with the tapped topic as a parcelable.
 */
package cn.j0.task.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.weekly.Topic;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.activity.weekly.TopicDetailActivity;

import java.util.ArrayList;

@ContentView(R.layout.fragment_weekly_topic)
public class WeeklyTopicFragment extends BaseFragment {

  @ViewInject(R.id.listView)
  private ListView listView;

  private ArrayList<Topic> topics;

  @Override
  protected void initViewOnce(View view) {
    // getArguments() must be non-null; a missing key gives null, which the check below handles.
    topics = getArguments().getParcelableArrayList("topics");

    // The adapter is set only for a non-empty list, so with no topics the list shows no rows and
    // the click handler has nothing to index.
    if (topics != null && !topics.isEmpty()){
      BaseAdapter<Topic> adapter = new BaseAdapter<Topic>(getActivity(),
              topics, R.layout.list_weekly_topic_item) {
        @Override
        public void convert(ViewHolder helper, Topic item) {
          helper.setText(R.id.txtTopicName, item.getTopicName());
        }
      };
      listView.setAdapter(adapter);
    }

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes topics directly because this list has no header or footer rows.
        Topic topic = topics.get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topic);
        gotoActivity(TopicDetailActivity.class, bundle);
      }
    });
  }

  @Override
  protected void initViewAlways(View view) {
  }

}
