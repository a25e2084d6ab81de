/*
 * Shows one class member's attendance record as a list of dated roll states under a pie chart
 * header with an attendance percentage. postOnCreate sets the toolbar title to the member's
 * nickname, binds an adapter with no data yet, and starts asyncStatRollByUser. On a 200 reply the
 * code picks the entry whose uuid matches the member and stores its three counts and its rolls.
 * Only when rolls exist does it inflate the header, fill the pie graph and reload the adapter. The
 * menu item opens the member's evaluation sheet for the same class.
 */
package cn.j0.task.ui.activity.rollandeval;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.RollApi;
import cn.j0.task.dao.bean.Roll;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.widgets.holograph.PieGraph;
import cn.j0.task.ui.widgets.holograph.PieSlice;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_attendance)
public class AttendanceActivity extends BaseActivity {

  @ViewInject(R.id.listView)
  private ListView _listView;

  /**
   * Not injected: this and _txtAttendance are taken from the header inflated after a successful
   * load, so both are null until then.
   */
  PieGraph _pieGraph;

  TextView _txtAttendance;

  @ViewInject(R.id.rlytAttchment)
  private RelativeLayout _rlytAttchment;

  private User _user;
  private int _attendanceCount;
  private int _laterCount;
  private int _notAttendanceCount;
  private List<Map<String, Object>> _list;
  private BaseAdapter _adapter;

  @ViewInject(R.id.toolbar)
  private Toolbar toolbar;

  private String _classId;
  private String _tarGetMemberId;
  private String _tarGetMemberNickName;


  @Override
  protected void preOnCreate() {
    _user = Session.getInstance().getCurrentUser();
    _classId = getIntent().getStringExtra("classId");
    _tarGetMemberId = getIntent().getStringExtra("memberId");
    _tarGetMemberNickName = getIntent().getStringExtra("memberNickName");
  }

  @Override
  protected void postOnCreate(Bundle savedInstanceState) {
    setAppSupportActionBar(toolbar, _tarGetMemberNickName);
    // _list is still unset here, so rows appear only after reloadData in the load callback.
    _adapter = new BaseAdapter<Map<String, Object>>(this, _list, R.layout.list_attendance_item) {
      @Override
      public void convert(ViewHolder helper, Map<String, Object> item) {
        helper.setText(R.id.txtDateTime, item.get("roll_datetime").toString());
        String isAttendanceCode = item.get("is_attendance_code").toString();
        TextView txtState = (TextView) helper.getView(R.id.txtState);
        // Codes 001, 002 and 003 map to attended, late and absent, with the same colours as the
        // pie slices; any other code leaves the state view unchanged.
        if (isAttendanceCode.equals("CXZT_001")) {
          txtState.setText(R.string.attendance_txt);
          txtState.setBackgroundColor(Color.parseColor("#16a086"));
        } else if (isAttendanceCode.equals("CXZT_002")) {
          txtState.setText(R.string.later_txt);
          txtState.setBackgroundColor(Color.parseColor("#ff7f00"));
        } else if (isAttendanceCode.equals("CXZT_003")) {
          txtState.setText(R.string.not_attendance_txt);
          txtState.setBackgroundColor(Color.parseColor("#fd0100"));
        }
      }
    };
    _listView.setAdapter(_adapter);

    asyncStatRollByUser();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_one_text, menu);
    menu.getItem(0).setTitle(R.string.eval_sheet);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        backtoActivity();
        return true;
      // Unlike home, this case goes on to the super call after starting EvalActivity.
      case R.id.action_menu:
        Bundle bundle = new Bundle();
        bundle.putString("classId", _classId);
        bundle.putString("memberId", _tarGetMemberId);
        gotoActivity(EvalActivity.class, bundle);
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void asyncStatRollByUser() {
    showLoadingDialog();
    RollApi.getInstance().statRollByUser(_user.getUuid(), _classId, "", new FastJsonCallback(this) {
      @Override
      public void success(JSONObject response) {
        // Closed on both success and error, so the dialog never stays up.
        closeLoadingDialog();

        int status = response.getInteger("status");
        if (status == 200) {
          List<Map<String, Object>> list = Roll.instance.statrollByUserFormJSONObject(response);
          if (list != null && list.size() != 0) {
            for (Map<String, Object> map : list) {
              // Stops at the first entry for this member; if none matches, _list keeps its value
              // and nothing is shown on the first load.
              if (map.get("uuid").equals(_tarGetMemberId)) {
                _attendanceCount = Integer.parseInt(map.get("attendance_count").toString());
                _laterCount = Integer.parseInt(map.get("later_count").toString());
                _notAttendanceCount = Integer.parseInt(map.get("not_attendance_count").toString());
                _list = (List<Map<String, Object>>) map.get("rolls");
                break;
              }
            }
          }

          // The header is added once per successful load, and this method runs only from
          // postOnCreate, so only one header is added.
          if (_list != null && !_list.isEmpty()) {
            _rlytAttchment.setVisibility(View.VISIBLE);
            View view = LayoutInflater.from(AttendanceActivity.this).inflate(R.layout.header_attendance, null);
            _pieGraph = (PieGraph) view.findViewById(R.id.pieGraph);
            _txtAttendance = (TextView) view.findViewById(R.id.txtAttendance);
            initPieGraph(_attendanceCount, _laterCount, _notAttendanceCount);
            _listView.addHeaderView(view);
            _adapter.reloadData(_list);
          }
        } else {
          // Non-200 replies show the server message formatted with its status.
          showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
        }
      }

      @Override
      public void error(Throwable error) {
        closeLoadingDialog();
        showToastText(AppUtil.getResponseErrorMessage(error));
      }
    });
  }

  private void initPieGraph(int attendanceCount, int laterCount, int notAttendanceCount) {
    // Only non-zero counts get a slice, and hasTotal skips the percentage text when all three
    // counts are zero.
    boolean hasTotal = false;
    if (attendanceCount != 0) {
      PieSlice s = new PieSlice();
      s.setColor(Color.parseColor("#16a086"));
      s.setValue(attendanceCount);
      _pieGraph.addSlice(s);
      hasTotal = true;
    }
    if (laterCount != 0) {
      PieSlice s = new PieSlice();
      s.setColor(Color.parseColor("#ff7f00"));
      s.setValue(laterCount);
      _pieGraph.addSlice(s);
      hasTotal = true;
    }
    if (notAttendanceCount != 0) {
      PieSlice s = new PieSlice();
      s.setColor(Color.parseColor("#fd0100"));
      s.setValue(notAttendanceCount);
      _pieGraph.addSlice(s);
      hasTotal = true;
    }
    if (hasTotal) {
      // Late counts as present, and the ratio is truncated: 1 attended, 0 late and 2 absent give
      // 1/3 * 100 = 33.33, shown as 33.
      int progress = (int) ((float) (attendanceCount + laterCount) / (attendanceCount + laterCount + notAttendanceCount) * 100);
      // The percent sign is passed as the second format argument rather than appearing literally
      // in the format string.
      _txtAttendance.setText(String.format(getString(R.string.attendance), progress, "%"));
    }
  }
}
