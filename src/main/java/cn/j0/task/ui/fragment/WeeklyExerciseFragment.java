/*
 * Loads one week's exercise from the server and shows it as a list of exam rows grouped under node
 * headings. initViewOnce reads the weekly id and builds shared image options, then
 * asyncGetExercise sends the request with the current user's uuid. On status 200 it parses exams
 * and nodes from the same "exercise" object, and updateView sets a fresh ExerciseAdapter. The
 * adapter reads examList and examNodeList from the fragment while binding rows, so both must be
 * filled before the adapter is set. Tapping a row opens the exam's stem full screen, as an image
 * or as HTML.
 */
package cn.j0.task.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Exam;
import cn.j0.task.dao.bean.ExamNode;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.activity.CommonWebViewActivity;
import cn.j0.task.ui.activity.note.InfoImageActivity;
import cn.j0.task.ui.widgets.common.NonClickableWebview;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.ProgressView;

import java.util.List;

@ContentView(R.layout.fragment_weekly_exercise)
public class WeeklyExerciseFragment extends BaseFragment {

  @ViewInject(R.id.listView)
  private ListView listView;

  @ViewInject(R.id.progress_pv_circular)
  private ProgressView progressView;

  private List<Exam> examList;
  private List<ExamNode> examNodeList;

  private int weeklyId;
  private DisplayImageOptions options;

  @Override
  protected void initViewOnce(View view) {
    // getArguments() must return a Bundle, so the fragment has to be created with one; a missing
    // "weeklyId" key gives Bundle's default of 0.
    weeklyId = getArguments().getInt("weeklyId");
    // One options object is shared by every row; RGB_565 stores 2 bytes per pixel instead of the 4
    // of ARGB_8888, and the memory and disk caches keep recycled rows from downloading the same
    // stem again.
    options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    asyncGetExercise();
  }

  @Override
  protected void initViewAlways(View view) {
  }

  private void asyncGetExercise(){
    // The spinner is stopped in both the success and the error callback.
    progressView.start();
    // Session must hold a logged-in user here, since its uuid is read before the request is sent.
    GroupApi.getInstance().getExercise(weeklyId,
        Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(getActivity()) {
          @Override
          public void success(JSONObject response) {
            progressView.stop();
            int status = response.getInteger("status");
            // Only status 200 fills the lists; any other status leaves them as they were and shows
            // the server message formatted with the code.
            if (status == 200){
              JSONObject jsonObject = response.getJSONObject("exercise");
              // Both lists come from the same "exercise" object: exams become rows, and nodes
              // supply the headings looked up by parent id.
              examList  = Exam.examsFormJSONObject(jsonObject);
              examNodeList = ExamNode.examNodesFormJSONObject(jsonObject);
              updateView();
            }else {
              showToastText(AppUtil.getFormatMessage(status,response.getString("message")));
            }
          }

          @Override
          public void error(Throwable error) {
            progressView.stop();
            showToastText(AppUtil.getResponseErrorMessage(error));
          }
        });

  }

  private void updateView(){
    listView.setAdapter(new ExerciseAdapter(getActivity(), examList));
  }

  class ExerciseAdapter extends BaseAdapter {
    private List<Exam> mList;
    private LayoutInflater mInflater;

    public ExerciseAdapter(Context context, List<Exam> list) {
      this.mList = list;
      mInflater = LayoutInflater.from(context);
    }

    public void reloadData(List<Exam> list) {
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
        convertView = mInflater.inflate(R.layout.list_task_offlinework_item, parent,false);
        // The ViewHolder constructor stores itself as the view's tag, so the instance need not be
        // kept; the getTag below works for both new and recycled rows.
        new ViewHolder(convertView);
      }

      ViewHolder holder = (ViewHolder) convertView.getTag();

      final Exam exam = mList.get(position);

      // A heading shows on the first row and wherever the parent id changes from the row above:
      // with parent ids 7, 7, 9, rows 0 and 2 get headings and row 1 hides it with GONE.
      if (position == 0 || ( position != 0 && exam.getParentId() != examList.get(position - 1).getParentId())){
        holder.txtNodeName.setVisibility(View.VISIBLE);
        for (ExamNode node:examNodeList){
          if(node.getNodeId() == exam.getParentId()){
            holder.txtNodeName.setText(node.getNodeName());
            break;
          }
        }
      }else {
        holder.txtNodeName.setVisibility(View.GONE);
      }

      int examType = exam.getExamType();
      String examText = "";
      // Type 0 hides the label with INVISIBLE, which keeps its space in the row; types 1 to 5 map
      // to the string resources shifted by one, with type 1 taking the fifth, and any other type
      // shows an empty label.
      if (exam.getExamType() == 0){
        holder.txtExamType.setVisibility(View.INVISIBLE);
      }else {
        if (examType == 1){
          examText = getString(R.string.exam_type_5_text);
        }else if (examType == 2){
          examText = getString(R.string.exam_type_1_text);
        }else if (examType == 3){
          examText = getString(R.string.exam_type_2_text);
        }else if (examType == 4){
          examText = getString(R.string.exam_type_3_text);
        }else if (examType == 5){
          examText = getString(R.string.exam_type_4_text);
        }
        holder.txtExamType.setVisibility(View.VISIBLE);
        holder.txtExamType.setText(examText);
      }

      int sequence = exam.getExamSequence();
      // The sequence is split across two text views: 7 gives an empty tens view and "7", while 12
      // gives "1" and "2".
      if(sequence < 10){
        holder.txtSequenceTens.setText("");
        holder.txtSequenceOnes.setText(String.valueOf(sequence));
      }else {
        holder.txtSequenceTens.setText(String.valueOf(sequence).substring(0, 1));
        holder.txtSequenceOnes.setText(String.valueOf(sequence).substring(1));
      }

      // Display type 0 treats the stem as an image URL; any other type treats it as HTML for the
      // web view, and only one of the two views is visible.
      if (exam.getDisplayType() == 0){
        holder.webView.setVisibility(View.GONE);
        holder.imgViewExam.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(exam.getStem(), holder.imgViewExam, options);
      }else {
        holder.webView.setVisibility(View.VISIBLE);
        holder.imgViewExam.setVisibility(View.GONE);
        // A background color of 0 is fully transparent, so the row's own background shows behind
        // the HTML.
        holder.webView.setBackgroundColor(0);
        // loadData reads the text as URL-escaped: '%' and '#' are escaped so they show as written.
        holder.webView.loadData(exam.getStem().replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
      }

      holder.txtJoinWrong.setVisibility(View.GONE);

      // The listener is set on every bind and replaces the one left on a recycled row, so a tap
      // opens the exam now shown; the stem goes under the key that matches how the row displays
      // it.
      holder.llytExamItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Bundle bundle = new Bundle();
          String bundleKey;
          Class gotoActivityClass;
          if (exam.getDisplayType() == 0){
            bundleKey = "imageUrl";
            gotoActivityClass = InfoImageActivity.class;
          }else {
            bundleKey = "data";
            gotoActivityClass = CommonWebViewActivity.class;
          }
          // The host activity must be a BaseActivity, or the cast below throws ClassCastException.
          bundle.putString(bundleKey,exam.getStem());
          ((BaseActivity)getActivity()).gotoActivity(gotoActivityClass, bundle);
        }
      });

      return convertView;
    }

    /**
     * Holds the row's child views, found once by id, so binding a recycled row skips the lookups.
     */
    class ViewHolder {
      TextView txtNodeName;
      TextView txtExamType;
      TextView txtSequenceTens;
      TextView txtSequenceOnes;
      NonClickableWebview webView;
      ImageView imgViewExam;
      TextView txtJoinWrong;
      LinearLayout llytExamItem;

      public ViewHolder(View view) {
        txtNodeName = (TextView) view.findViewById(R.id.txtNodeName);
        txtExamType = (TextView) view.findViewById(R.id.txtExamType);
        txtSequenceTens = (TextView) view.findViewById(R.id.txtSequenceTens);
        txtSequenceOnes = (TextView) view.findViewById(R.id.txtSequenceOnes);
        webView = (NonClickableWebview) view.findViewById(R.id.webView);
        imgViewExam = (ImageView) view.findViewById(R.id.imgViewExam);
        txtJoinWrong = (TextView) view.findViewById(R.id.txtJoinWrong);
        llytExamItem = (LinearLayout) view.findViewById(R.id.llytExamItem);
        view.setTag(this);
      }
    }

  }
}
