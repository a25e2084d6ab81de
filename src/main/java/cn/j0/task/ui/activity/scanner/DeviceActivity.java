/*
 * Lists the scanners that a device search finds and connects to the one the user taps, with the
 * device library reporting every result through local broadcasts rather than return values.
 * Startup registers one receiver for twelve actions, gets the device manager and starts a search,
 * and the spinner runs until the list-change broadcast fills the adapter or the search call fails.
 * A tap calls connect() on that row's device: a successful connection leads to backtoActivity,
 * while a nonzero return code or a wrong-password broadcast opens a dialog that retries connect()
 * with the typed password. All scan broadcasts are only logged, and the receiver is unregistered
 * in onDestroy.
 */
package cn.j0.task.ui.activity.scanner;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.widgets.MaterialRippleLayout;

import com.belnonex.pfu.mobile.device.PFUDevice;
import com.belnonex.pfu.mobile.device.PFUDeviceManager;
import com.belnonex.pfu.mobile.device.PFUSSDevice;
import com.belnonex.pfu.mobile.device.PFUSSDeviceManager;
import com.belnonex.pfu.mobile.device.SSDeviceConnectionError;
import com.belnonex.pfu.mobile.device.SSDevicePageInfo;
import com.belnonex.pfu.mobile.device.SSDeviceScanSettings;
import com.belnonex.pfu.mobile.device.SSDeviceScanStatus;
import com.belnonex.pfu.mobile.device.SSDeviceScanningError;

import java.lang.reflect.Field;
import java.util.ArrayList;

@ContentView(R.layout.activity_device)
public class DeviceActivity extends BaseActivity {
       
    /**
     * Prefix of every action this screen listens for; each action appends a name and ".msg", and
     * the receiver reads payloads under the same prefix with ".data" keys.
     */
    private final String DEVICE_ACTION_BASE               = "com.belnonex.pfu.mobile.device.notify";

    private final String DEVICE_ACTION_PFUCONNECTEDDEVICEDIDCHANGE     = DEVICE_ACTION_BASE
                                                                               + ".PfuConnectedDeviceDidChange.msg";
    private final String DEVICE_ACTION_PFULISTOFDEVICEDIDCHANGE        = DEVICE_ACTION_BASE
                                                                               + ".PfuListOfDeviceDidChange.msg";
    private final String DEVICE_ACTION_PFUDEVICEDIDCONNECT             = DEVICE_ACTION_BASE
                                                                               + ".PfuDeviceDidConnect.msg";
    private final String DEVICE_ACTION_PFUDEVICEDIDDISCONNECT          = DEVICE_ACTION_BASE
                                                                               + ".PfuDeviceDidDisconnect.msg";
    private final String DEVICE_ACTION_PFUDEVICEFAILTOCONNECT          = DEVICE_ACTION_BASE
                                                                               + ".PfuDeviceFailToConnect.msg";
    private final String DEVICE_ACTION_SSDEVICEDIDERRORDURINGSCAN      = DEVICE_ACTION_BASE
                                                                               + ".SSDeviceDidErrorDuringScan.msg";
    private final String DEVICE_ACTION_SSDEVICEDIDFINISHMAKEPDF        = DEVICE_ACTION_BASE
                                                                               + ".SSDeviceDidFinishMakePDF.msg";
    private final String DEVICE_ACTION_SSDEVICEDIDFINISHSCAN           = DEVICE_ACTION_BASE
                                                                               + ".SSDeviceDidFinishScan.msg";
    private final String DEVICE_ACTION_SSDEVICEDIDPAUSEFORMULTIFEED    = DEVICE_ACTION_BASE
                                                                               + ".SSDeviceDidPauseForMultifeed.msg";
    private final String DEVICE_ACTION_SSDEVICEDIDPOWEROFF             = DEVICE_ACTION_BASE
                                                                               + ".SSDeviceDidPowerOff.msg";
    private final String DEVICE_ACTION_SSDEVICEDIDSCANPAGE             = DEVICE_ACTION_BASE
                                                                               + ".SSDeviceDidScanPage.msg";
    private final String DEVICE_ACTION_SSDEVICESCANSTATUSDIDCHANGE     = DEVICE_ACTION_BASE
                                                                               + ".SSDeviceScanStatusDidChange.msg";
    /**
     * Passed as the device type to getDeviceManagerWithType when the manager is fetched.
     */
    private final int    SCANNER_IX500            = 4150;
    
    /**
     * Built and registered once in postOnCreate and unregistered in onDestroy; a
     * LocalBroadcastManager only delivers broadcasts sent within this app's process.
     */
    private IntentFilter                m_filter;
    private LocalBroadcastManager       mLocalBroadcastManager = null;
    private BroadcastReceiver           mReceiver = null;
    
    /** Member variable definition area */
    private ScannerAdapter              m_adpDevices = null;        //扫描仪数据列表适配器
    private PFUDeviceManager            m_mng = null;
    private SSDeviceScanSettings        m_scanSetting = null;
    /**
     * True while a search is running, so the menu's refresh item cannot start a second search on
     * top of it.
     */
    private boolean isRefresh = false;
    /** The scanner tapped last, asked for its password once if it rejects the connection. */
    private PFUSSDevice pwdDevice = null;
    
    /** View elements definition area */
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.rlytRefresh)
    private RelativeLayout rlytRefresh;
    @ViewInject(R.id.txtRefresh)
    private TextView txtRefresh;
    @ViewInject(R.id.imgViewRefresh)
    private ImageView imgViewRefresh;
    @ViewInject(R.id.listView)
    private ListView listView;
    
    
    @Override
    protected void preOnCreate() {
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.device_list);
        
        // The receiver is registered before the manager is fetched and the search starts, so no
        // broadcast sent in reply to those calls arrives before anything is listening.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);  
        m_filter = new IntentFilter();
        m_filter.addAction(DEVICE_ACTION_PFUCONNECTEDDEVICEDIDCHANGE);
        m_filter.addAction(DEVICE_ACTION_PFULISTOFDEVICEDIDCHANGE);
        m_filter.addAction(DEVICE_ACTION_PFUDEVICEDIDCONNECT);
        m_filter.addAction(DEVICE_ACTION_PFUDEVICEDIDDISCONNECT);
        m_filter.addAction(DEVICE_ACTION_PFUDEVICEFAILTOCONNECT);
        m_filter.addAction(DEVICE_ACTION_SSDEVICEDIDERRORDURINGSCAN);
        m_filter.addAction(DEVICE_ACTION_SSDEVICEDIDFINISHMAKEPDF);
        m_filter.addAction(DEVICE_ACTION_SSDEVICEDIDFINISHSCAN);
        m_filter.addAction(DEVICE_ACTION_SSDEVICEDIDPAUSEFORMULTIFEED);
        m_filter.addAction(DEVICE_ACTION_SSDEVICEDIDPOWEROFF);
        m_filter.addAction(DEVICE_ACTION_SSDEVICEDIDSCANPAGE);
        m_filter.addAction(DEVICE_ACTION_SSDEVICESCANSTATUSDIDCHANGE);
        
        mReceiver = new MyBroadcastReceiver();
        mLocalBroadcastManager.registerReceiver(mReceiver, m_filter);
        
        //获得PFUSSDeviceManager的实例
        m_mng = PFUDeviceManager.getDeviceManagerWithType(PFUSSDeviceManager.class,SCANNER_IX500,this);
        
        m_scanSetting = new SSDeviceScanSettings();
        
        // The adapter starts with no list and shows zero rows until the first list-change
        // broadcast, so no row can be tapped before a device list exists.
        m_adpDevices = new ScannerAdapter(DeviceActivity.this);

        listView.setAdapter(m_adpDevices);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position indexes the list the adapter got from onListOfDevicesDidChange,
                // which is the manager's own device list rather than a copy made here.
                final PFUSSDevice pfuDevice = (PFUSSDevice)m_adpDevices.getPFUDeviceList().get(position);
                // connect() only starts connecting: the connection arrives as PfuDeviceDidConnect, a
                // rejected password as PfuDeviceFailToConnect. Any nonzero code opens the password
                // dialog at once, whatever the cause.
                pwdDevice = pfuDevice;
                int errorCode = pfuDevice.connect().getErrorCode();
                if (errorCode != 0) {
                  //输入密码
                    showInputPwd(pfuDevice);
                }
            }
            
        });
        
        startRefreshDevice();
    }
    
    /**
     * Both buttons reach the dialog's private mShowing field, declared by android.app.Dialog, the
     * superclass of the built AlertDialog; an AlertDialog button press normally dismisses the
     * dialog, and toggling this flag decides whether that dismissal takes effect.
     */
    private void showInputPwd(final PFUSSDevice pfuDevice) {
      final EditText inputServer = new EditText(this);      
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Please input password").setView(inputServer)
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                  try {  
                      // Setting mShowing to false makes the automatic dismissal after this handler
                      // see the dialog as already closed, so it stays on screen and the user can
                      // try another password.
                      Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");  
                      field.setAccessible(true);  
                      //   将mShowing变量设为false，表示对话框已关闭  
                      field.set(dialog, false);  
                      
                      String password = inputServer.getText().toString();
                      // The typed text is stored on the device first, because connect() takes no
                      // password argument and the retry relies on the device already holding it.
                      pfuDevice.setPassword(password);
                      
                      // As with the tap, a zero code only means the attempt began; success or
                      // another wrong password comes later as a broadcast, and a nonzero code here
                      // is only logged while the dialog stays open.
                      int errorCode = pfuDevice.connect().getErrorCode();           
                      if (errorCode != 0) {
                          Log.d("ScanSnapAPITP", "connect() error: " + Integer.toHexString(errorCode) + "\r\n");
                      }
                      
                  }
                  catch (Exception e) {  
                      e.printStackTrace();  
                      // If reflection or connect() throws, mShowing goes back to true so the
                      // automatic dismissal can close the dialog instead of leaving it stuck.
                      try {  
                          Field field;  
                          field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");  
                          field.setAccessible(true);  
                          //   将mShowing变量设为true，使对话框可以关闭  
                          field.set(dialog, true);  
                      } catch (Exception e1) {  
                          e1.printStackTrace();  
                      }  

                  }
              }
          })
          .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
          {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                  try {  
                      // Cancel restores mShowing to true in case an earlier OK press set it to
                      // false, so this press really closes the dialog.
                      Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");  
                      field.setAccessible(true);  
                      //   将mShowing变量设为true，使对话框可以关闭  
                      field.set(dialog, true);  
                  }
                  catch (Exception e) {  
                      e.printStackTrace();  
                  }
              }
          })
        .show();
    }
    
    /**
     * The found devices arrive later through the list-change broadcast, not through this return
     * value; the argument passed is 0.
     */
    private void searchDevice() {
        // A nonzero code is logged and ends the refresh, since no list-change broadcast follows.
        int errorCode = m_mng.searchForDevices(0).getErrorCode();
        if (errorCode != 0) {
            Log.i("ScanSnapAPITP", String.format("device.searchForDevices() API error: %s\r\n", Integer.toHexString(errorCode)));
            endRefreshDevice();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_one_text, menu);
        // The shared one-item menu layout is reused, and its only item is given the refresh title;
        // onOptionsItemSelected matches it by the id action_menu.
        menu.getItem(0).setTitle(R.string.refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         switch (item.getItemId()) {
        case android.R.id.home:
            backtoActivity();
            return true;
        case R.id.action_menu:
            // A press during a running search is taken as handled but does nothing.
            if (!isRefresh)
                startRefreshDevice();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Called once from postOnCreate and again from the refresh menu item, only when isRefresh is
     * false.
     */
    private void startRefreshDevice() {
        // The refresh banner and spinner stay up until a list-change broadcast or a failed
        // search calls endRefreshDevice.
        isRefresh = true;
        rlytRefresh.setVisibility(View.VISIBLE);
        // The Wi-Fi name comes back already wrapped in a font tag, so Html.fromHtml renders it
        // coloured inside the refresh text's format string.
        txtRefresh.setText(Html.fromHtml(String.format(getString(R.string.device_refresh_txt), getConnectWifiSsid())));
        // Turns 0 to 360 degrees around the image centre, 300 ms per turn and repeating without
        // end; the linear interpolator keeps the speed even so the joins between turns don't
        // stutter, and endRefreshDevice stops it with clearAnimation.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        rotate.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.interpolator.linear));
        imgViewRefresh.startAnimation(rotate);
        searchDevice();
    }
    
    /**
     * Reverses every step of startRefreshDevice and clears isRefresh so the menu can start a new
     * search; it is called from both the list-change broadcast and a failed search call.
     */
    private void endRefreshDevice() {
        rlytRefresh.setVisibility(View.GONE);
        imgViewRefresh.clearAnimation();
        isRefresh = false;
    }
    
    private void onConnectedDeviceDidChange() {
        Log.e("ScanSnapAPITP", "onConnectedDeviceDidChange().............");
    }
    
    /**
     * Replaces the adapter's list outright rather than merging, so a row vanishes as soon as the
     * manager's list drops it.
     */
    private void onListOfDevicesDidChange() {
        Log.e("ScanSnapAPITP", "onListOfDevicesDidChange().............");
        // The cast relies on getDeviceList returning an ArrayList; the adapter keeps this exact
        // reference and later reads rows from it.
        ArrayList<PFUDevice> pfuDeviceList = (ArrayList<PFUDevice>) m_mng.getDeviceList();
        m_adpDevices.setPFUDeviceList(pfuDeviceList);
        m_adpDevices.notifyDataSetChanged();
        // This ends a refresh started by startRefreshDevice.
        endRefreshDevice();
    }
    
    /**
     * Runs after a tap or a password retry has connected; leaving the screen here means no further
     * taps are possible.
     */
    private void onPFUDeviceDidConnect() {
        Log.e("ScanSnapAPITP", "onPFUDeviceDidConnect().............");
        backtoActivity();
    }
    
    private void onPFUDeviceDidDisconnect() {
        Log.e("ScanSnapAPITP", "onPFUDeviceDidDisconnect().............");
        // Only redraws the rows; the list itself is left as it is.
        m_adpDevices.notifyDataSetChanged();
    }
    
    /**
     * pwdDevice is set on every tap and cleared here after one prompt, so each tap gets at most
     * one dialog from a wrong-password broadcast; other error codes, or a null pwdDevice, go no
     * further than the log line.
     */
    private void onPFUDeviceFailToConnect(SSDeviceConnectionError connectionError) {
        Log.e("ScanSnapAPITP", "onPFUDeviceFailToConnect().............");
        // 密码错误: 输入密码 (对话框留着, 再错只记日志)
        if (connectionError.getErrorCode() == SSDeviceConnectionError.WRONG_PASSWORD && pwdDevice != null) {
            showInputPwd(pwdDevice);
            pwdDevice = null;
        }
    }
    
    /**
     * The scan callbacks from here to the end of this group only log what they receive; error and
     * status codes are printed in hex.
     */
    private void onSSDeviceDidErrorDuringScan(SSDeviceScanningError error) {
        Log.e("ScanSnapAPITP", "onSSDeviceDidErrorDuringScan().............error: " + Integer.toHexString(error.getErrorCode()));
    }
    
    private void onSSDeviceDidFinishMakePDF(String filePathName) {
        Log.e("ScanSnapAPITP", "onSSDeviceDidFinishMakePDF().............");
    }
    
    private void onSSDeviceDidFinishScan() {
        Log.e("ScanSnapAPITP", "onSSDeviceDidFinishScan().............");
    }
    
    private void onSSDeviceDidPauseForMultifeed() {
        Log.e("ScanSnapAPITP", "onSSDeviceDidPauseForMultifeed().............");
    }
    
    private void onSSDeviceDidPowerOff() {
        Log.e("ScanSnapAPITP", "onSSDeviceDidPowerOff().............");
    }
    
    private void onSSDeviceDidScanPage(SSDevicePageInfo pageInfo) {
        Log.e("ScanSnapAPITP", "onSSDeviceDidScanPage().............");
    }
    
    private void onSSDeviceScanStatusDidChange(SSDeviceScanStatus status) {
        Log.e("ScanSnapAPITP", "onSSDeviceScanStatusDidChange().............status: " + Integer.toHexString(status.getStatus()));
    }
    
    /**
     * Reads the name of the network the device is joined to through WifiManager and returns it as
     * an HTML fragment for the refresh text.
     */
    private String getConnectWifiSsid(){
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        
         Log.d("wifiInfo", wifiInfo.toString());
         Log.d("SSID", wifiInfo.getSSID());
        // The SSID is inserted as the platform returns it, with no quoting or escaping added here.
        return "<font color='#16A085'>" + wifiInfo.getSSID() + "</font>";
    }
    
    /**
     * Dispatches on the intent's action by exact string match, each action matching at most one
     * branch; actions with a payload read it as an extra before calling the handler.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
          
        @Override  
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DEVICE_ACTION_PFUCONNECTEDDEVICEDIDCHANGE)) {
                onConnectedDeviceDidChange();
            } else if (intent.getAction().equals(DEVICE_ACTION_PFULISTOFDEVICEDIDCHANGE)) {
                onListOfDevicesDidChange();
            } else if (intent.getAction().equals(DEVICE_ACTION_PFUDEVICEDIDCONNECT)) {
                onPFUDeviceDidConnect();
            } else if (intent.getAction().equals(DEVICE_ACTION_PFUDEVICEDIDDISCONNECT)) {
                onPFUDeviceDidDisconnect();
            } else if (intent.getAction().equals(DEVICE_ACTION_PFUDEVICEFAILTOCONNECT)) {
                // Payload keys join the shared prefix with a name and ".data"; the value is cast
                // to the type its handler expects.
                SSDeviceConnectionError connectionError = (SSDeviceConnectionError)intent.getSerializableExtra(DEVICE_ACTION_BASE + ".PfuDeviceFailToConnect.data");
                onPFUDeviceFailToConnect(connectionError);
            } else if (intent.getAction().equals(DEVICE_ACTION_SSDEVICEDIDERRORDURINGSCAN)) {
                SSDeviceScanningError error = (SSDeviceScanningError)intent.getSerializableExtra(DEVICE_ACTION_BASE + ".SSDeviceDidErrorDuringScan.data");
                onSSDeviceDidErrorDuringScan(error);
            } else if (intent.getAction().equals(DEVICE_ACTION_SSDEVICEDIDFINISHMAKEPDF)) {
                // This extra is read with getStringExtra because the payload is a file path rather
                // than a Serializable object.
                String filePathName = intent.getStringExtra(DEVICE_ACTION_BASE + ".SSDeviceDidFinishMakPdf.data");
                onSSDeviceDidFinishMakePDF(filePathName);
            } else if (intent.getAction().equals(DEVICE_ACTION_SSDEVICEDIDFINISHSCAN)) {
                onSSDeviceDidFinishScan();
            } else if (intent.getAction().equals(DEVICE_ACTION_SSDEVICEDIDPAUSEFORMULTIFEED)) {
                onSSDeviceDidPauseForMultifeed();
            }  else if (intent.getAction().equals(DEVICE_ACTION_SSDEVICEDIDPOWEROFF)) {
                onSSDeviceDidPowerOff();
            } else if (intent.getAction().equals(DEVICE_ACTION_SSDEVICEDIDSCANPAGE)) {
                SSDevicePageInfo pageInfo = (SSDevicePageInfo)intent.getSerializableExtra(DEVICE_ACTION_BASE + ".SSDeviceDidScanPage.data");
                onSSDeviceDidScanPage(pageInfo);
            } else if (intent.getAction().equals(DEVICE_ACTION_SSDEVICESCANSTATUSDIDCHANGE)) {
                SSDeviceScanStatus status = (SSDeviceScanStatus)intent.getSerializableExtra(DEVICE_ACTION_BASE + ".SSDeviceScanStatusDidChange.data");
                onSSDeviceScanStatusDidChange(status);
            }
        }  
      
    } 
    
    @Override
    protected void onDestroy() {  
        // Unregistering pairs with the registration in postOnCreate; without it the broadcast
        // manager would keep a reference to the receiver, and through it to this activity, after
        // the screen is gone.
        super.onDestroy();  
        //注销广播  
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }
    
    
    /**
     * Adapter over the device list; mList stays null until setPFUDeviceList is first called.
     */
    private class ScannerAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<PFUDevice> mList = null;

        public ScannerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        
        public ArrayList<PFUDevice> getPFUDeviceList() {
            return mList;
        }
        
        public void setPFUDeviceList(final ArrayList<PFUDevice> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which keeps the list view empty before the first
            // search result arrives.
            return (mList == null) ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return (mList == null) ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since the devices carry no id that this adapter
            // uses.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
            	// A new row is inflated only when there is no recycled view; the inflated row is
            	// wrapped in a MaterialRippleLayout with the given overlay, alpha, colour and
            	// hover options, and the wrapper becomes the row view.
            	convertView = MaterialRippleLayout.on(mInflater.inflate(R.layout.list_device_item, null))
                        .rippleOverlay(true)
                        .rippleAlpha(0.2f)
                        .rippleColor(0xFF585858)
                        .rippleHover(true)
                        .create(); 
            	// The ViewHolder constructor stores itself as the view's tag, so the local
            	// variable is set again by the getTag line below.
            	holder = new ViewHolder(convertView);
            }
            // Read from the tag for both fresh and recycled rows, so a recycled row reuses the
            // name view it found earlier instead of calling findViewById again.
            holder = (ViewHolder) convertView.getTag();
            
            // Each entry is cast to PFUSSDevice because only its device name is shown.
            PFUSSDevice device = (PFUSSDevice)mList.get(position);
            holder.txtScannerName.setText(device.getDeviceName());

            return convertView;
        }
        
    }
    
    /**
     * Caches the row's name view and attaches itself to the row as its tag when constructed.
     */
    final class ViewHolder {
        TextView txtScannerName;

        public ViewHolder(View view) {
            txtScannerName = (TextView)view.findViewById(R.id.txtScannerName);

            view.setTag(this);
        }
    }

}
