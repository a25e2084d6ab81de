/*
 * Runs a connected document scanner through the PFU device SDK, shows the scanned pages and lets
 * the user rotate, crop or delete them, start a new task with them, or pack them with a JSON index
 * into an archive. SDK events arrive as local broadcasts that MyBroadcastReceiver dispatches to
 * the on… handlers. Those handlers change the shared state: isConnect, imageList and the visible
 * panel. One activity switches among three panels (scanner, device list, image pager) through
 * currentView, which also drives the toolbar menu and the home button. Scan settings come from
 * ScannerSettingSession and are reloaded when the KVO event ScannerSettingSuccess fires.
 */
package cn.j0.task.ui.activity.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.session.ScannerSettingSession;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.task.CreateTaskActivity;
import cn.j0.task.ui.widgets.MaterialRippleLayout;
import cn.j0.task.ui.widgets.floatingactionmenu.FloatingActionMenu;
import cn.j0.task.utils.FileUtil;
import cn.j0.task.utils.ImageUtil;
import cn.j0.task.utils.JsonUtil;
import cn.j0.task.utils.KVO;
import cn.j0.task.utils.SDCardUtil;

import com.belnonex.pfu.mobile.device.PFUDevice;
import com.belnonex.pfu.mobile.device.PFUDeviceError;
import com.belnonex.pfu.mobile.device.PFUDeviceManager;
import com.belnonex.pfu.mobile.device.PFUSSDevice;
import com.belnonex.pfu.mobile.device.PFUSSDeviceManager;
import com.belnonex.pfu.mobile.device.SSDeviceConnectionError;
import com.belnonex.pfu.mobile.device.SSDeviceError;
import com.belnonex.pfu.mobile.device.SSDevicePageInfo;
import com.belnonex.pfu.mobile.device.SSDeviceScanSettings;
import com.belnonex.pfu.mobile.device.SSDeviceScanStatus;
import com.belnonex.pfu.mobile.device.SSDeviceScanningError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import m.framework.utils.Utils;

/**
 * Hosts the scanner, device-list and image-detail panels in one layout; only one of
 * fmytScannerView, llytScannerDevice and rlytInfoImage is visible at a time, matching currentView.
 */
@ContentView(R.layout.activity_scanner)
public class ScannerActivity extends BaseActivity implements KVO.Observer {
    private static final String LOG_TAG = "ScannerActivity";
    private LocalBroadcastManager mLocalBroadcastManager = null;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver = null;
    private ScannerAdapter scannerAdapter = null;
    /**
     * Set once in postOnCreate and then used for searching, for the device list and for looking up
     * the connected device.
     */
    private PFUDeviceManager deviceManager = null;
    /**
     * Filled by initSSDeviceScanSettings; the save folder is set again on every scan so each scan
     * writes into its own timestamped folder.
     */
    private SSDeviceScanSettings scanSetting = null;
    /**
     * True from startRefreshDevice until endRefreshDevice, so the menu cannot start a second
     * search while one is running.
     */
    private boolean isRefresh = false;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.fmytScannerView)
    private FrameLayout fmytScannerView;
    @ViewInject(R.id.imgViewScan)
    private ImageView imgViewScan;
    @ViewInject(R.id.llytScannerDevice)
    private LinearLayout llytScannerDevice;
    @ViewInject(R.id.rlytRefresh)
    private RelativeLayout rlytRefresh;
    @ViewInject(R.id.txtRefresh)
    private TextView txtRefresh;
    @ViewInject(R.id.imgViewRefresh)
    private ImageView imgViewRefresh;
    @ViewInject(R.id.rlytInfoImage)
    private RelativeLayout rlytInfoImage;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.floatingActionMenu)
    private FloatingActionMenu floatingActionMenu;
    @ViewInject(R.id.txtPage)
    private TextView txtPage;
    /**
     * Created in startRefreshDevice and reused by the start-scan button for imgViewScan; in the
     * shown flow a device can only be connected through the device list, which creates this
     * animation first.
     */
    private RotateAnimation rotate;
    private final static int VIEW_SCANNER = 1;
    private final static int VIEW_DEVICE = 2;
    private final static int VIEW_INFO_IMAGE = 3;
    /**
     * Read by onCreateOptionsMenu and onOptionsItemSelected; each open/close method sets it so the
     * menu and the home button match the visible panel.
     */
    private int currentView = VIEW_SCANNER;//标志当前界面
    private ImageAdapter imageAdapter;
    /**
     * Paths of the pages from the latest scan, in arrival order, shared by the pager, deletion,
     * new-task and archive code.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Set to true only by closeScannerDeviceView(true) and to false only by
     * onPFUDeviceDidDisconnect.
     */
    private boolean isConnect;  // 标志是否连接设备
    /**
     * Milliseconds at scan start; it names the scan folder and is used again by the archive step
     * to find that same folder.
     */
    private long scanTime;

    @Override
    protected void preOnCreate() {
        BaseApplication.getInstance().getKvo().registerObserver("ScannerSettingSuccess", this);
        BaseApplication.getInstance().getKvo().registerObserver("ImageCutSuccess", this);
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.scanner_not_connected);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The filter covers two groups: device-list and connection events, then scanning events;
        // each action string must match one branch in MyBroadcastReceiver.onReceive to have any
        // effect.
        mFilter = new IntentFilter();
        mFilter.addAction("com.belnonex.pfu.mobile.device.notify.PfuConnectedDeviceDidChange.msg");
        mFilter.addAction("com.belnonex.pfu.mobile.device.notify.PfuListOfDeviceDidChange.msg");
        mFilter.addAction("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidConnect.msg");
        mFilter.addAction("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidDisconnect.msg");
        mFilter.addAction("com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.msg");

        mFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.msg");
        mFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakePDF.msg");
        mFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishScan.msg");
        mFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPauseForMultifeed.msg");
        mFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPowerOff.msg");
        mFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg");
        mFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.msg");
        mReceiver = new MyBroadcastReceiver();
        // Registered here and unregistered in onDestroy, so SDK events are only received while
        // this activity exists.
        mLocalBroadcastManager.registerReceiver(mReceiver, mFilter);
        deviceManager = PFUDeviceManager.getDeviceManagerWithType(
                PFUSSDeviceManager.class, 4150, ScannerActivity.this);
        // Settings must exist before initSSDeviceScanSettings fills them, and before any scan or
        // KVO settings event uses them.
        scanSetting = new SSDeviceScanSettings();
        initSSDeviceScanSettings();
        scannerAdapter = new ScannerAdapter(this);
        listView.setAdapter(scannerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String strLog = "";
                PFUSSDevice conDev = (PFUSSDevice) deviceManager.getConnectedDevice();
                // Any device already connected is disconnected first; a nonzero error code is only
                // logged and the new connect is still attempted.
                if (conDev != null) {
                    SSDeviceError devError = conDev.disconnect();
                    int errCode = devError.getErrorCode();
                    if (errCode != 0) {
                        strLog = String.format("disconnect() API error: %s\r\n", Integer.toHexString(errCode));
                        Log.d(LOG_TAG, strLog);
                    }
                } else {
                    Log.d(LOG_TAG, "getConnectedDevice == null");
                }
                // position indexes the same list the adapter shows, which is the device manager's
                // list from the last list-change broadcast.
                PFUSSDevice device = (PFUSSDevice) scannerAdapter.getPFUDeviceList().get(position);
                device.connect();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scanner, menu);
        if (currentView == VIEW_SCANNER) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
            menu.getItem(0).setIcon(R.drawable.ic_print_white_24dp);
        } else if (currentView == VIEW_DEVICE) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
            menu.getItem(0).setIcon(R.drawable.ic_refresh_white_24dp);
        } else if (currentView == VIEW_INFO_IMAGE) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (currentView == VIEW_DEVICE) { // 是设备界面
                    closeScannerDeviceView(false);
                } else if (currentView == VIEW_INFO_IMAGE) {
                    closeInfoImageView();
                } else { // 扫描界面
                    backtoActivity();
                }
                break;
            case R.id.action_setting: // 扫描设置
                gotoActivity(ScannerSettingActivity.class);
                break;
            case R.id.action_device: // 设备管理
                if (currentView == VIEW_DEVICE) { // 是设备界面
                    // On the device panel the same menu item re-runs the search, skipped while
                    // isRefresh shows one is already in progress.
                    if (!isRefresh) startRefreshDevice(); // 刷新设备
                } else {// 扫描界面
                    openScannerDevicceView();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // 初始化扫描设置
    private void initSSDeviceScanSettings() {
        ScannerSettingSession session = ScannerSettingSession.getInstance();
        if (session.hasScannerSetting()) {
            scanSetting.setPaperSize(session.getPageSize());
            scanSetting.setColorMode(session.getColorMode());
            scanSetting.setBrightness(session.getBrightness());
            scanSetting.setImageQuality(session.getImageQuality());
            scanSetting.setCompression(session.getCompression());
            scanSetting.setScanningSide(session.getScanningSide());
            scanSetting.setBlankRemove(session.getBlankRemove());
        } else {
            scanSetting.setPaperSize(0);
            scanSetting.setColorMode(0);
            scanSetting.setBrightness(0);
            scanSetting.setImageQuality(0);
            scanSetting.setCompression(4);
            scanSetting.setScanningSide(1);
            scanSetting.setBlankRemove(1);
        }
        scanSetting.setFileFormat(0);
    }

    // 打开设备扫描界面
    private void openScannerDevicceView() {
        // currentView is set before invalidateOptionsMenu so the rebuilt menu shows the
        // device-panel items; the search starts right away.
        currentView = VIEW_DEVICE;
        toolbar.setTitle(R.string.device_list);
        invalidateOptionsMenu();
        llytScannerDevice.setVisibility(View.VISIBLE);
        fmytScannerView.setVisibility(View.GONE);
        startRefreshDevice();
    }

    // 关闭设备扫描界面
    private void closeScannerDeviceView(boolean isConnecte) {
        // Only a true argument changes isConnect; with false (home from the device list) the flag
        // keeps its old value and only the title reads not connected.
        if (isConnecte) {
            isConnect = isConnecte;
            toolbar.setTitle(R.string.scanner_connected);
        } else {
            toolbar.setTitle(R.string.scanner_not_connected);
        }
        invalidateOptionsMenu();
        llytScannerDevice.setVisibility(View.GONE);
        fmytScannerView.setVisibility(View.VISIBLE);
        currentView = VIEW_SCANNER;
    }

    // 打开图片详情界面
    private void openInfoImageView() {
        // Each opening builds a fresh adapter through initImage, so the pager always restarts at
        // the first page.
        currentView = VIEW_INFO_IMAGE;
        toolbar.setTitle(R.string.info_pic);
        invalidateOptionsMenu();
        rlytInfoImage.setVisibility(View.VISIBLE);
        fmytScannerView.setVisibility(View.GONE);
        initImage();
    }

    // 关闭图片详情界面
    private void closeInfoImageView() {
        // The floating menu is closed first so it does not stay open over the scanner panel; the
        // title reads connected because this panel is only reached after a scan.
        if (floatingActionMenu.isOpened()) {
            floatingActionMenu.close(true);
        }
        toolbar.setTitle(R.string.scanner_connected);
        invalidateOptionsMenu();
        rlytInfoImage.setVisibility(View.GONE);
        fmytScannerView.setVisibility(View.VISIBLE);
        currentView = VIEW_SCANNER;
    }

    private void initImage() {
        // The page label counts from 1: with three images it starts as "1/3", and selecting
        // position 2 shows "3/3".
        floatingActionMenu.setClosedOnTouchOutside(true);
        imageAdapter = new ImageAdapter();
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setPageMargin(Utils.dipToPx(ScannerActivity.this, 10));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                txtPage.setText((position + 1) + "/" + imageList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setEnabled(false);
        txtPage.setText("1/" + imageList.size());

    }

    @OnClick({R.id.btnStartScan, R.id.fabNewTask, R.id.fabUpLoad})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btnStartScan:
                // isConnect becomes true only through closeScannerDeviceView(true), which runs on
                // the device-connected broadcast, and false again on the disconnected one.
                if (!isConnect) {
                    showToastText("请连接设备!");
                    break;
                }
                // The spinner stays visible until the finish or page broadcast clears it.
                imgViewScan.setVisibility(View.VISIBLE);
                imgViewScan.startAnimation(rotate);
                // A new scan replaces the previous pages instead of adding to them.
                if (!imageList.isEmpty()) {
                    imageList.clear();
                }
                scanTime = System.currentTimeMillis();
                // Folder is the SD-card base path plus /J0/Task/ScanSnap/ and the scan time, so
                // each scan gets its own folder; mkdirs runs before the path is handed to the
                // settings.
                String path = SDCardUtil.getInstance(this).path("/J0/Task/ScanSnap/") + scanTime + "/";
                File file = new File(path);
                file.mkdirs();
                scanSetting.setSaveFolderPath(path);
                // Looked up again here rather than kept, since connection changes arrive only
                // through broadcasts.
                PFUSSDevice device = (PFUSSDevice) deviceManager.getConnectedDevice();
                SSDeviceError devError = device.beginScanSession();
                int errCode = devError.getErrorCode();
                // If scanDocuments fails, the session just opened is ended here; after a
                // successful start, endScanSession runs from the finish or error broadcast
                // instead.
                if (errCode == 0) {
                    devError = device.scanDocuments(scanSetting);
                    errCode = devError.getErrorCode();
                    if (errCode != 0) {
                        Log.i(LOG_TAG, "scanDocuments() error: " + Integer.toHexString(errCode));
                        devError = device.endScanSession();
                        errCode = devError.getErrorCode();
                        if (errCode != 0) {
                            Log.i(LOG_TAG, "endScanSession() error: " + Integer.toHexString(errCode));
                        }
                    }
                } else {
                    Log.i(LOG_TAG, "beginScanSession() error: " + Integer.toHexString(errCode));
                }

                break;
            case R.id.fabNewTask:
                floatingActionMenu.close(true);
                Bundle bundle = new Bundle();
                // The new-task screen receives the page paths under the key "list".
                bundle.putStringArrayList("list", imageList);
                gotoActivity(CreateTaskActivity.class, R.anim.zoomin_bottom, R.anim.zoomout_center, bundle);
                break;
            case R.id.fabUpLoad:
                // Builds {"uuid": current user's uuid, "files": [{"src": name}, ...]} with one
                // entry per image, each src being FileUtil.getFileNameWithExt of its path. Both
                // files go into the folder of the last scan.
                floatingActionMenu.close(true);
                showLoadingDialog();
                Map<String, Object> map = new HashMap<>();
                map.put("uuid", Session.getInstance().getCurrentUser().getUuid());
                List<Map<String, String>> namelist = new ArrayList<>();
                for (String s : imageList) {
                    Map<String, String> nameMap = new HashMap<>();
                    String name = FileUtil.getFileNameWithExt(s);
                    nameMap.put("src", name);
                    namelist.add(nameMap);
                }
                map.put("files", namelist);
                final String jsonString = JsonUtil.toJSONString(map);
                String rootFile = SDCardUtil.getInstance(this).path("/J0/Task/ScanSnap/") + scanTime + "/";
                final String fileName = rootFile + "data.json";
                // The archive name is the scan time followed by a fixed suffix, inside the same
                // folder as the images and data.json.
                final String zipPath = rootFile + scanTime + "的扫描.imageszip";
                // Two chained tasks: the first writes data.json off the main thread, and its
                // onPostExecute, on the main thread, starts the zip task, so the archive is built
                // only after the JSON write has finished. The loading dialog closes after zipping.
                // A write failure is only printed, and zipping still runs.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            File file = new File(fileName);
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // FileOutputStream truncates an existing data.json, and getBytes uses
                            // the platform default charset.
                            FileOutputStream stream = new FileOutputStream(file);
                            byte[] buf = jsonString.getBytes();
                            stream.write(buf);
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                // data.json is appended only after the JSON was built, so the
                                // "files" list names only the images while the archive also holds
                                // data.json. It goes last in this array only; imageList keeps
                                // listing the pages alone.
                                String string[] = new String[imageList.size() + 1];
                                for (int i = 0; i < imageList.size(); i++) {
                                    string[i] = imageList.get(i);
                                }
                                string[imageList.size()] = fileName;
                                zipFile(string, zipPath);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                closeLoadingDialog();
                            }
                        }.execute();
                    }
                }.execute();

                break;
        }
    }

    /**
     * Writes every path as one entry named by the text after its last '/', e.g.
     * ".../1700000000000/data.json" becomes "data.json", copying in 2048-byte chunks. Any
     * exception, such as a missing file or a repeated entry name, is printed and stops the loop,
     * so the remaining files are not added.
     */
    public void zipFile(String[] files, String zipFile) {
        BufferedInputStream origin;
        FileOutputStream dest;
        try {
            dest = new FileOutputStream(zipFile);
            ZipOutputStream out = new ZipOutputStream(
                    new BufferedOutputStream(dest));
            byte data[] = new byte[2048];
            for (int i = 0; i < files.length; i++) {
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, 2048);
                ZipEntry entry = new ZipEntry(files[i].substring(files[i]
                        .lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除图片
    private void doDeleteImage() {
        // With a single image left, the panel is closed instead of emptying the pager.
        int size = imageList.size();
        if (size == 1) { // 只剩最后一张图片
            closeInfoImageView();
        } else {
            // The label is computed before removal using size minus one. Example with 3 images:
            // deleting position 2 moves to position 1 and shows "2/2"; deleting position 0 shows
            // "1/2"; deleting position 1 shows "2/2". notifyDataSetChanged then rebuilds every
            // page because getItemPosition returns POSITION_NONE.
            int position = viewPager.getCurrentItem();
            if (position == size - 1) { // 最后一张
                viewPager.setCurrentItem(position - 1, true); // 加载上一张
                txtPage.setText(position + "/" + (imageList.size() - 1));
            } else if (position == 0) {// 第一张
                viewPager.setCurrentItem(0, true); // 加载下一张
                txtPage.setText("1/" + (imageList.size() - 1));
            } else {// 中间
                txtPage.setText((position + 1) + "/" + (imageList.size() - 1));
            }
            imageList.remove(position);
            imageAdapter.notifyDataSetChanged();
        }
    }

    // 图片旋转90°
    private void doRotateImage(ImageView imageView, String path) {
        // The displayed bitmap is rotated 90 degrees clockwise with filtering. Width and height
        // swap, so an 800x600 bitmap becomes 600x800, and it replaces the image on screen at once.
        Bitmap bitmapOrg = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // rotate the Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
        imageView.setImageBitmap(resizedBitmap);
        File file = new File(path);
        // The shown bitmap is only screen-sized, so the file is decoded again at full size. The
        // old file is then removed and that bitmap, rotated with the same matrix, is written at the
        // same path, so other views and the upload pick up the rotated image.
        Bitmap bitmapFull = BitmapFactory.decodeFile(path);
        if (file.exists()) {
            file.delete();
        }
        ImageUtil.getInstance(this).savePicToSDCard(Bitmap.createBitmap(bitmapFull, 0, 0, bitmapFull.getWidth(),
                bitmapFull.getHeight(), matrix, true), Bitmap.CompressFormat.JPEG, new File(path));
    }

    // 裁剪图片
    private void doCropImage(String path) {
        // Crop happens in CropImageActivity using this path; the ImageCutSuccess event, handled in
        // onEvent, refreshes the pager afterwards.
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        gotoActivity(CropImageActivity.class, bundle);
    }

    // 搜索设备
    private void searchDevice() {
        // Devices found are delivered later through the PfuListOfDeviceDidChange broadcast. A
        // nonzero error code is logged and ends the refresh, since no such broadcast follows.
        PFUDeviceError devError = deviceManager.searchForDevices(0);
        int errCode = devError.getErrorCode();
        if (errCode != 0) {
            String strLog = String.format("device.searchForDevices() API error: %s\r\n",
                    Integer.toHexString(errCode));
            Log.i("searchDevice", strLog);
            endRefreshDevice();
        }
    }

    private void startRefreshDevice() {
        // A new infinite linear rotation is built for each refresh, one full turn every 300 ms
        // around the view's centre. The hint text embeds the Wi-Fi SSID as HTML from
        // getConnectWifiSsid.
        isRefresh = true;
        rlytRefresh.setVisibility(View.VISIBLE);
        txtRefresh.setText(Html.fromHtml(String.format(getString(R.string.device_refresh_txt), getConnectWifiSsid())));
        rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        rotate.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.interpolator.linear));
        imgViewRefresh.startAnimation(rotate);
        searchDevice();
    }

    private void endRefreshDevice() {
        // Called when a device list arrives or when the search call fails; it clears isRefresh so
        // the menu can search again.
        rlytRefresh.setVisibility(View.GONE);
        imgViewRefresh.clearAnimation();
        isRefresh = false;
    }

    /**
     * BroadcastReceiver
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.belnonex.pfu.mobile.device.notify.PfuConnectedDeviceDidChange.msg")) {
                onConnectedDeviceDidChange();
            } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuListOfDeviceDidChange.msg")) {
                onListOfDevicesDidChange();
            } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidConnect.msg")) {
                onPFUDeviceDidConnect();
            } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidDisconnect.msg")) {
                onPFUDeviceDidDisconnect();
            } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.msg")) {
                SSDeviceConnectionError conErr ;
                conErr = (SSDeviceConnectionError) intent
                        .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.data");
                onPFUDeviceFailToConnect(conErr);
            }else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.msg")) {
                SSDeviceScanningError error ;
                error = (SSDeviceScanningError) intent.getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.data");
                onSSDeviceDidErrorDuringScan(error);
            } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakePDF.msg")) {
                String strPdfPath = intent
                        .getStringExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakPdf.data");
                onSSDeviceDidFinishMakePDF(strPdfPath);
            } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishScan.msg")) {
                onSSDeviceDidFinishScan();
            } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPauseForMultifeed.msg")) {
                onSSDeviceDidPauseForMultifeed();
            } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPowerOff.msg")) {
                onSSDeviceDidPowerOff();
            } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg")) {
                SSDevicePageInfo pageInfo;
                pageInfo = (SSDevicePageInfo) intent
                        .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.data");
                onSSDeviceDidScanPage(pageInfo);
            } else if (intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.msg")) {
                SSDeviceScanStatus ssStatus;
                ssStatus = (SSDeviceScanStatus) intent
                        .getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.data");
                onSSDeviceScanStatusDidChange(ssStatus);
            }
        }
    }

    private void onConnectedDeviceDidChange() {
        Log.e("ScanSnapAPITP", "onConnectedDeviceDidChange().............");
    }

    private void onListOfDevicesDidChange() {
        // The manager's list replaces the adapter's list outright, so entries that disappear in a
        // new search are removed too.
        Log.e("ScanSnapAPITP", "onListOfDevicesDidChange().............");
        ArrayList<PFUDevice> deviceList;
        deviceList = (ArrayList<PFUDevice>) deviceManager.getDeviceList();
        scannerAdapter.setPFUDeviceList(deviceList);
        scannerAdapter.notifyDataSetChanged();
        // The refresh spinner and isRefresh are cleared here once a device list arrives.
        endRefreshDevice();
    }

    private void onPFUDeviceDidConnect() {
        // Marks the scanner connected and returns to the scanner panel, which enables the
        // start-scan button.
        Log.e("ScanSnapAPITP", "onPFUDeviceDidConnect().............");
        closeScannerDeviceView(true);
    }

    private void onPFUDeviceDidDisconnect() {
        Log.e("ScanSnapAPITP", "onPFUDeviceDidDisconnect().............");
        // The title is left unchanged; only start-scan is blocked until a new connect.
        isConnect = false;
        scannerAdapter.notifyDataSetChanged();
    }

    private void onPFUDeviceFailToConnect(SSDeviceConnectionError connectionError) {
        Log.e("ScanSnapAPITP", "onPFUDeviceFailToConnect().............");
        // Only a toast is shown; the device panel stays open so another device can be chosen.
        showToastText("设备连接失败,请重新连接!");
    }

    private void onSSDeviceDidErrorDuringScan(SSDeviceScanningError scanningError) {
        Log.e("ScanSnapAPITP", "onSSDeviceDidErrorDuringScan()" + ".............error: "
                + Integer.toHexString(scanningError.getErrorCode()));
        // 扫描出错(如没有纸)也结束扫描会话, 下一次扫描才能再次 beginScanSession
        PFUSSDevice device = (PFUSSDevice) deviceManager.getConnectedDevice();
        if (device != null) {
            device.endScanSession();
        }
    }

    private void onSSDeviceDidFinishMakePDF(String pdfPath) {
        Log.e("ScanSnapAPITP", "onSSDeviceDidFinishMakePDF().............");
    }

    private void onSSDeviceDidFinishScan() {
        // Stops the scan spinner here as well, for scans that end without a page broadcast.
        imgViewScan.clearAnimation();
        imgViewScan.setVisibility(View.GONE);
        Log.e("ScanSnapAPITP", "onSSDeviceDidFinishScan().............");
        // 扫描完成后结束扫描会话, 下一次扫描才能再次 beginScanSession
        PFUSSDevice device = (PFUSSDevice) deviceManager.getConnectedDevice();
        if (device != null) {
            device.endScanSession();
        }
    }

    private void onSSDeviceDidPauseForMultifeed() {
        Log.e("ScanSnapAPITP", "onSSDeviceDidPauseForMultifeed().............");
    }

    private void onSSDeviceDidPowerOff() {
        Log.e("ScanSnapAPITP", "onSSDeviceDidPowerOff().............");
    }

    private void onSSDeviceDidScanPage(SSDevicePageInfo pageInfo) {
        // Each page adds its front path, and also its back path when scanning side is 1. Two pages
        // then give four entries: front1, back1, front2, back2. The image panel is reopened per
        // page, rebuilding the pager with every path so far.
        Log.e("ScanSnapAPITP", "onSSDeviceDidScanPage().............");
        imageList.add(pageInfo.getFilePathFront());
        if (scanSetting.getScanningSide() == 1) {
            imageList.add(pageInfo.getFilePathBack());
        }
        imgViewScan.clearAnimation();
        imgViewScan.setVisibility(View.GONE);
        openInfoImageView();
    }

    private void onSSDeviceScanStatusDidChange(SSDeviceScanStatus scanStatus) {
        Log.e("ScanSnapAPITP", "onSSDeviceScanStatusDidChange()" + ".............status: "
                + Integer.toHexString(scanStatus.getStatus()));
    }

    /**
     * 获得连接wifiname
     */
    private String getConnectWifiSsid() {
        // The SSID is wrapped in a coloured font tag so Html.fromHtml in startRefreshDevice
        // highlights it.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.d("wifiInfo", wifiInfo.toString());
        Log.d("SSID", wifiInfo.getSSID());
        return "<font color='#16A085'>" + wifiInfo.getSSID() + "</font>";
    }

    @Override
    public void onEvent(String event, Object... args) {
        if (event.equals("ScannerSettingSuccess")) {
            initSSDeviceScanSettings();
        } else if (event.equals("ImageCutSuccess")) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is removed before disconnecting, so the disconnect broadcast is not handled
        // by this activity; a disconnect error is only printed.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        String strLog = "";
        PFUSSDevice device = (PFUSSDevice) deviceManager.getConnectedDevice();
        if (device != null) {
            SSDeviceError devError = device.disconnect();
            int errCode = devError.getErrorCode();
            if (errCode != 0) {
                strLog = String.format("device.disconnect() API error: %s\r\n",
                        Integer.toHexString(errCode));
                System.out.println(strLog);
            }
        }
        BaseApplication.getInstance().getKvo().removeObserver("ScannerSettingSuccess", this);
        BaseApplication.getInstance().getKvo().removeObserver("ImageCutSuccess", this);
    }

    /**
     * 设备扫描Adpater
     */
    class ScannerAdapter extends BaseAdapter {
        private ArrayList<PFUDevice> mList = null;
        private LayoutInflater mInflater;

        public ScannerAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        public ArrayList<PFUDevice> getPFUDeviceList() {
            return mList;
        }

        public void setPFUDeviceList(ArrayList<PFUDevice> paramArrayList) {
            mList = paramArrayList;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are wrapped in a ripple layout; the ViewHolder constructor stores itself as
            // the view's tag, which the getTag call below relies on for both new and recycled
            // rows.
            if (convertView == null) {
                convertView = MaterialRippleLayout.on(mInflater.inflate(R.layout.list_device_item, null))
                        .rippleOverlay(true)
                        .rippleAlpha(0.2f)
                        .rippleColor(0xFF585858)
                        .rippleHover(true)
                        .create();
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Entries are cast to PFUSSDevice, matching the manager type requested in
            // postOnCreate.
            PFUSSDevice pfussDevice = (PFUSSDevice) mList.get(position);
            holder.txtScannerName.setText(pfussDevice.getDeviceName());
            return convertView;
        }
    }

    /**
     * ViewHolder
     */
    final class ViewHolder {
        TextView txtScannerName;

        public ViewHolder(View view) {
            txtScannerName = (TextView) view.findViewById(R.id.txtScannerName);
            view.setTag(this);
        }
    }

    /**
     * 图片AdPager
     */
    class ImageAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(ScannerActivity.this).inflate(R.layout.list_info_image_item, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.imgView);
            String path = imageList.get(position);
            imageView.setImageBitmap(ImageUtil.decodeSampledBitmapFromFile(path, screenWidth
                    - Utils.dipToPx(ScannerActivity.this, 32), screenHeight - Utils.dipToPx(ScannerActivity.this, 112)));
            view.findViewById(R.id.imgViewDel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDeleteImage();
                }
            });
            view.findViewById(R.id.imgViewRotate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listeners capture the page position and read the path at click time, so
                    // they act on whatever imageList holds at that index then.
                    doRotateImage(imageView, imageList.get(position));
                }
            });
            view.findViewById(R.id.imgViewCrop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCropImage(imageList.get(position));
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // which is how deletes and crops become visible.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

}
