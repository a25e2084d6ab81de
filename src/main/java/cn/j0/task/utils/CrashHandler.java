/*
 * Replaces the process-wide default uncaught exception handler with a singleton. When the
 * application is not in debug mode, it appends a crash report with device details to crash.log on
 * external storage, then posts the whole file as a form and deletes the file once the XML reply's
 * status code is 200. The upload runs on a second thread that the crashing thread joins, so it
 * finishes before the exception is handed to the previously installed handler, or before the
 * process is killed when there was none. init has to run first, since the report code reads the
 * context and application it stores.
 */
package cn.j0.task.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.j0.task.BaseApplication;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    //是否开启debug模式
    private static final boolean DEBUG = BaseApplication.getInstance().isDebug();
    
    //上下文
    private Context _context;
    
    private static final String TAG = "CrashHandler";
    
    /**
     * Evaluated once when the class loads; the dump, the upload and readCrashLog all build the log
     * path from this directory and LOG_NAME.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/J0/Task/Log/";
    
    private static final String LOG_NAME = "crash.log";
    
    /**
     * The handler that was installed before init, which still receives every crash after
     * reporting.
     */
    private Thread.UncaughtExceptionHandler _defaultCrashHandler;
    
    private static CrashHandler sInstance = new CrashHandler();
    
    private BaseApplication _baseApplication;
    
    private Thread thread;
    
    private CrashHandler() {
    	
    }
    
    public static CrashHandler getInstance() {
    	return sInstance;
    }
    
    public void init(Context context) {
    	
		// Reading the old handler before installing this one keeps forwarding pointed at the
		// previous handler; a second init call would read this handler back and make it forward to
		// itself.
		_defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		_context = context.getApplicationContext();
		_baseApplication = BaseApplication.getInstance();
	}
    
    
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// In debug mode nothing is written or sent; the trace is only printed and forwarded.
			if (!DEBUG) {
				dumpExceptionToSDCard(ex);
				uploadExceptionToServer();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		ex.printStackTrace();
		// Forwarding lets the earlier handler finish the crash as usual; without one, the process
		// is ended directly.
		if (_defaultCrashHandler != null) {
			_defaultCrashHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * 导出异常信息到SDCARD
	 */
	private void dumpExceptionToSDCard(Throwable ex) throws IOException {
		//调试模式下SDCARD不可用时跳过导出
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && DEBUG) {
			AppLog.w("sdcard unmounted,skip dump exception");
			return;
		}
		File dir = new File(PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		long currentTimeMillis = System.currentTimeMillis();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(currentTimeMillis));
		File file = new File(PATH + File.separator + LOG_NAME);
		try {
			// Device info is gathered before the file is opened, so a failure there, like any
			// write error, is only logged by the catch below and the crash still goes on to the
			// default handler.
			String phoneInfo = dumpPhoneInfo();
			// Opened in append mode, so reports from every crash accumulate in one file until an
			// upload succeeds and deletes it; each report sits between two separator lines
			// carrying the same local timestamp.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,true), "UTF-8")));
			pw.println("============================ " + time + " ============================");
			pw.println(phoneInfo);
			ex.printStackTrace(pw);
			pw.println();
			pw.println("============================ " + time + " ============================");
			pw.println();
			pw.close();
		} catch (Exception e) {
			AppLog.e("dump crash info failed");
		}
	}
	
	/**
	 * 获取手机基本信息
	 */
	private String dumpPhoneInfo() throws PackageManager.NameNotFoundException {
		
		String versionName = _baseApplication.getAppVersionName();
		
		int versionCode = _baseApplication.getAppVersionCode();
		
		String release = Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT;
		
		String vender = Build.MANUFACTURER;
		
		String model = Build.MODEL;
		
		//获取CPU架构
		String CPU_ABI = Build.CPU_ABI;
		
		//获取屏幕密度
		float density = _context.getResources().getDisplayMetrics().density;
		
		TelephonyManager tm = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without phone-state permission these telephony getters can throw SecurityException,
		// which makes dumpExceptionToSDCard skip writing the report.
		String deviceId = tm.getDeviceId();
		
		DisplayMetrics dm = _context.getResources().getDisplayMetrics();
		int heightPixels = dm.heightPixels;
		int widthPixels = dm.widthPixels;
		WifiManager wifi = (WifiManager)_context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();	
		
		// Device id and Wi-Fi MAC are joined by an underscore; a null part appears as the text
		// "null".
		String uniqueCode = tm.getDeviceId() + "_" + info.getMacAddress();
		 
		StringBuilder sb = new StringBuilder();
		// Each value goes on its own "key:value" line, and the block starts and ends with a
		// newline.
		sb.append("\nversion-name:").append(versionName)
		.append("\nversion-code:").append(versionCode)
		.append("\nsystem-version:").append(release)
		.append("\nvendor:").append(vender)
		.append("\nmodel:").append(model)
		.append("\ncpu abi:").append(CPU_ABI)
		.append("\ndensity:").append(density)
		.append("\nimei:").append(deviceId)
		.append("\nscreen-height:").append(heightPixels)
		.append("\nscreen-width:").append(widthPixels)
		.append("\nunique-code:").append(uniqueCode)
		.append("\nmobile:").append(tm.getLine1Number())
		.append("\nimsi:").append(tm.getSubscriberId())
		.append("\nisOnline:").append(CommonUtil.isOnline(_context))
		.append("\n");
		
		return sb.toString();
	}
	
	/**
	 * 把异常信息上传到服务端
	 */
	private void uploadExceptionToServer() {
		// Without a connection nothing is sent and the log stays, so the next crash that uploads
		// sends this report too.
		if (!CommonUtil.isOnline(_context)) {
			return;
		}
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>(5);
				
				params.add(new BasicNameValuePair("app_name", "Android解铃作业"));
				params.add(new BasicNameValuePair("app_code", "TASK_ANDROID"));
				params.add(new BasicNameValuePair("app_version", _baseApplication.getAppVersionName()));
				params.add(new BasicNameValuePair("user_id", _baseApplication.getCurrentUserUuid() == null ? "" : _baseApplication.getCurrentUserUuid()));
				// Holds the entire log file, including earlier reports that were never uploaded.
				params.add(new BasicNameValuePair("crash_msg", readCrashLog()));
				
				//使用POST提交参数到服务端
				HttpPost httpPost = new HttpPost("http://www.app.example/software/submitcrashlog.html");
				try {
					
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					
					HttpClient client = new DefaultHttpClient();
					
					HttpResponse httpResponse = client.execute(httpPost);
					
					//判断是否成功
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						
						// Reached only for HTTP 200; any other status leaves the log in place.
						byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());
						
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						//不加载外部实体
						builder.setEntityResolver(new EntityResolver() {
							@Override
							public InputSource resolveEntity(String publicId, String systemId) {
								// Every external entity resolves to empty input, so parsing the
								// reply never loads anything it references.
								return new InputSource(new StringReader(""));
							}
						});
						Document document = builder.parse(new ByteArrayInputStream(bytes));
						Element root = document.getDocumentElement();
						// Only the first status element's code attribute counts; a missing or
						// non-numeric code throws NumberFormatException, caught below, and the log
						// is kept.
						NodeList statusNodes = root.getElementsByTagName("status");
						if (statusNodes.getLength() > 0) {
							Element item = (Element) statusNodes.item(0);
							String code = item.getAttribute("code");
							if (Integer.parseInt(code) == 200) {
								//上传成功后删除本地日志
								File file = new File(PATH + File.separator + LOG_NAME);
								if (file.exists()) {
									// Deletion needs both HTTP 200 and status code 200 in the
									// body.
									file.delete();
								}
							}
						}
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
		thread.start();
		
		//等待上传线程结束
		try {
			// Joining blocks the crashing thread until the upload ends, so the default handler,
			// which may end the process, runs only afterwards; an interrupt only cuts the wait
			// short.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取日志
	 */
	private String readCrashLog() {
		// Stays empty when there is no log file or when reading fails.
		String res = "";
		try {
			File file = new File(PATH + File.separator + LOG_NAME);
			if (!file.exists()) {
				return res;
			}
			FileInputStream fin = new FileInputStream(file);
			// The buffer is sized from available() and filled by a single read, then decoded as
			// UTF-8.
			int length = fin.available();
			byte[] bs = new byte[length];
			fin.read(bs);
			res = EncodingUtils.getString(bs, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
}
