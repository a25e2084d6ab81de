/*
 * Starts oral-reading evaluations and prepares the offline model. Each start overload fills in
 * defaults or reads a StartConfig, opens a FileInputStream when given a path, and passes
 * everything to OnlineOralEval.start. initServerAndPort sets static host and port fields on
 * OnlineOralEval. initOfflineSDK rebuilds a model directory from numbered asset segments whenever
 * its version flag file is missing, stores that directory in a static field and calls
 * oralEdu.init; cleanupOfflineSDK calls oralEdu.release.
 */
package cn.gardario.oraleval.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.gardario.oralEdu;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class OralEvalSDKFactory {
	public static final String SDK_VERSION = "2.00";
	/**
	 * Opens the file here, so a bad path throws FileNotFoundException before OnlineOralEval is
	 * reached; the auto-stop timeout is 0, the connect timeout -1 and the offline fallback off.
	 */
	public static IOralEvalSDK start(Context context, String oralText,
			String fileFullName, String serviceType, IOralEvalSDK.ICallback callback)
			throws IOException {
		return OnlineOralEval.start(context, oralText, serviceType, 0, new FileInputStream(
				fileFullName), -1,false, callback);
	}

	/**
	 * Same defaults as the file overload; the caller supplies and owns the stream, and nothing is
	 * checked here.
	 */
	public static IOralEvalSDK start(Context context, String oralText,
			InputStream is, String serviceType, IOralEvalSDK.ICallback callback) {
		return OnlineOralEval.start(context, oralText, serviceType, 0, is, -1,false, callback);
	}

	/**
	 * 开始音频的评测工作
	 * 
	 * @param context       Android Context
	 * @param oralText      要进行朗读评测的音频文本
	 * @param timeout	       若在该时间内没检测到无语音信号输入，则自动结束本次评测
	 * @param callback      回调函数
	 * @return 一个IOralEvalSDK实例
	 */
	public static IOralEvalSDK start(Context context, String oralText,
			int timeout, IOralEvalSDK.ICallback callback) {

		// No stream is passed, and the service type is the fixed "A" that StartConfig also uses by
		// default; the connect timeout is -1.
		return OnlineOralEval.start(context, oralText, "A", timeout, null, -1,false, callback);
	}

	/**
	 * 开始音频的评测工作
	 * 
	 * @param context       Android Context
	 * @param oralText      要进行朗读评测的音频文本
	 * @param sType    		 分类器别名
	 * @param timeout	   若在该时间内没检测到无语音信号输入，则自动结束本次评测
	 * @param callback      回调函数
	 * @return 一个IOralEvalSDK实例
	 */

	public static IOralEvalSDK start(Context context, String oralText,
			String sType, int timeout, IOralEvalSDK.ICallback callback) {

		return OnlineOralEval.start(context, oralText, sType, timeout, null, -1,false, callback);
	}

	/** 初始化服务器参数 */
	public static void initServerAndPort(String host, int port) {
		try {
			// These are static fields, so the values are shared by every caller in the process
			// until set again.
			OnlineOralEval.host = host;
			OnlineOralEval.port = port;
		} catch (Exception e) {
		}
	}

	/**
	 * *将音频转换文本的开始参数
	 */
	public static class StartConfig {
		private String oralText;
		private String serviceType = "A";
		/**
		 * Milliseconds; only the StartConfig path passes this value, while the other start
		 * overloads pass -1.
		 */
		private int connectTimeout = 1000;
		private int autoStopTimeout;
		private InputStream audioStream;
		/**
		 * When non-empty, this path is opened and audioStream is ignored, even if both are set.
		 */
		private String filePath;
		private boolean useOfflineWhenFailedToConnectToServer;

		public boolean is_useOfflineWhenFailedToConnectToServer() {
			return useOfflineWhenFailedToConnectToServer;
		}

		public void set_useOfflineWhenFailedToConnectToServer(
				boolean _useOfflineWhenFailedToConnectToServer) {
			this.useOfflineWhenFailedToConnectToServer = _useOfflineWhenFailedToConnectToServer;
		}

		/**
		 * 构造一个开始参数配置
		 * 
		 * @param oralText
		 *            要进行朗读评测的音频文本
		 * 
		 */
		public StartConfig(String oralText) {
			super();
			// Leaves serviceType "A", connectTimeout 1000, autoStopTimeout 0 and both inputs null.
			this.oralText = oralText;
			this.useOfflineWhenFailedToConnectToServer = false;
		}

		/**
		 * 构造一个开始参数配置
		 * 
		 * @param oralText
		 *            要进行朗读评测的音频文本
		 * @param fileFullName
		 *            音频文件的全路径名
		 * 
		 */

		public StartConfig(String oralText, String fileFullName) {
			super();
			this.oralText = oralText;
			this.useOfflineWhenFailedToConnectToServer = false;
			filePath = fileFullName;
		}
		



		/**
		 * 构造一个开始参数配置
		 * 
		 * @param oralText
		 *            要进行朗读评测的音频文本
		 * @param serviceType
		 *            分类器别名
		 * @param filePath
		 *            音频文件路径（若设定这个值，将使用音频文件而不是音频流作为识别输入）
		 */
	
		
		public StartConfig(String oralText, String serviceType,
				int connectTimeout, int autoStopTimeout,
				InputStream audioStream, String filePath,
				boolean useOfflineWhenFailedToConnectToServer) {
			super();
			this.oralText = oralText;
			this.serviceType = serviceType;
			this.connectTimeout = connectTimeout;
			this.autoStopTimeout = autoStopTimeout;
			this.audioStream = audioStream;
			this.filePath = filePath;
			this.useOfflineWhenFailedToConnectToServer = useOfflineWhenFailedToConnectToServer;
		}

		/**
		 * 要进行朗读评测的音频文本
		 */
		public String getOralText() {
			return oralText;
		}

		/**
		 * 分类器别名
		 */
		public String getServiceType() {
			return serviceType;
		}

		/**给定的连接超时的毫秒数（仅在音频输入为音频流时有效）。
		 *若未连接上且未开启useOfflineWhenFailedToConnectToServer，
		 *onError被触发，error被设定为 Error.Network。默认为1000毫秒
		 *
		 * @return 默认为1000毫秒
		 */
		public int getConnectTimeout() {
			return connectTimeout;
		}

		/**语音转换的最大时长（毫秒）。
		 * @return 默认为无限制
		 */
		public int getAutoStopTimeout() {
			return autoStopTimeout;
		}


		/** 使用音频流作为识别输入（可选，可写null）
		 */
		public InputStream getAudioStream() {
			return audioStream;
		}

		/**使用音频文件作为识别输入（可选，若填值，将使用音频文件而不是音频流作为识别输入）
		 */
		public String getFilePath() {
			return filePath;
		}

		/**
		 * 设置要进行朗读评测的音频文本
		 * 
		 * @param oralText
		 *            要进行朗读评测的音频文本
		 */
		public void setOralText(String oralText) {
			this.oralText = oralText;
		}

		public void setServiceType(String serviceType) {
			this.serviceType = serviceType;
		}

		/**给定的连接超时的毫秒数。若未连接上且未开启useOfflineWhenFailedToConnectToServer，
		 *onError被触发，error被设定为 Error.Network。默认为1000毫秒
		 * @param connectTimeout 默认为1000毫秒
		 */
		public void setConnectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
		}

		/**
		 * @param autoStopTimeout 语音转换的最大时长。默认为无限制。在流式上传中有效
		 * 
		 */
		public void setAutoStopTimeout(int autoStopTimeout) {
			this.autoStopTimeout = autoStopTimeout;
		}


		/**使用音频流作为识别输入（可选，可写null）
		 */
		public void setAudioStream(InputStream audioStream) {
			this.audioStream = audioStream;
		}

		/** 使用音频文件作为识别输入（可选，若填值，将使用音频文件而不是音频流作为识别输入）
		 */
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

	}

	/**
	 * Checks config, callback, context and then the oral text in that order, throwing
	 * IllegalArgumentException for the first one that is null (or empty, for the text), before any
	 * stream is opened.
	 */
	public static IOralEvalSDK start(Context context, StartConfig config,
			IOralEvalSDK.ICallback callback) throws FileNotFoundException {
		if (config == null) {
			throw new IllegalArgumentException("config can not be null");
		}
		if (callback == null) {
			throw new IllegalArgumentException("callback can not be null");
		}
		if (context == null) {
			throw new IllegalArgumentException("context can not be null");
		}
		if (TextUtils.isEmpty(config.getOralText())) {
			throw new IllegalArgumentException(
					"oral text can not be null or empty");
		}
		
		IOralEvalSDK result = null;
		// A non-empty filePath wins: a FileInputStream is opened on it, and a missing file throws
		// FileNotFoundException out of this method.
		if (!TextUtils.isEmpty(config.filePath)) {
			result = OnlineOralEval.start(context, config.oralText, config.serviceType,
					config.autoStopTimeout, new FileInputStream(config.filePath),
					config.connectTimeout,
					config.useOfflineWhenFailedToConnectToServer, callback);
		} else {
			// Without a path, the configured stream goes through as-is, including null.
			result = OnlineOralEval.start(context, config.oralText, config.serviceType,
					config.autoStopTimeout, 
					config.audioStream, config.connectTimeout,
					config.useOfflineWhenFailedToConnectToServer, callback);
		}

		return result;

	}

	/**
	 * In this class it is assigned only after model preparation, just before oralEdu.init, even if
	 * init then reports an error; it is null until then.
	 */
	static String workingDirectory;

	/**
	 * Maps each failure to an OfflineSDKPreparationError: missing version or segment assets and
	 * bad archives give WRONG_MODEL, write or extraction I/O errors give CANNT_WRITE_DIR, anything
	 * unexpected gives UNKNOWN, and otherwise the result of oralEdu.init decides.
	 */
	public static IOralEvalSDK.OfflineSDKPreparationError initOfflineSDK(
			Context context, String workingDirectory) {

		try {
			// The parameter shadows the static field; a null or empty value falls back to the
			// app's external files directory, and a null return from getExternalFilesDir ends in
			// the UNKNOWN branch.
			if (TextUtils.isEmpty(workingDirectory)) {
				workingDirectory = context.getExternalFilesDir(null)
						.getAbsolutePath();
			}

			int version = 0;
			int totalCount = 0;
			File workingDir = new File(workingDirectory);

			DataInputStream input = null;
			try {
				// usc/version holds two ints read in DataInputStream's big-endian order: the model
				// version, then the number of segments; for example, version 3 and count 4 mean
				// assets usc/m0 to usc/m3 and flag file ver3.
				input = new DataInputStream(context.getAssets().open(
						"usc/version"));

				version = input.readInt();
				totalCount = input.readInt();
				input.close();
			} catch (IOException e) {
				Log.e("OralEvalSDKFactory", "file not found", e);
				try {
					input.close();
				} catch (Exception e2) {
				}
				// A missing version asset and a too-short one both land here, since EOFException
				// is an IOException.
				return IOralEvalSDK.OfflineSDKPreparationError.WRONG_MODEL;
			}

			// The empty file ver<version> marks a finished extraction, so a later call with the
			// same assets skips straight to oralEdu.init, while a new version number forces a wipe
			// and rebuild.
			File flagFile = new File(workingDirectory + "/ver" + version);
			if (!flagFile.exists()) {
				deleteRecursively(workingDir);
				workingDir.mkdirs();
				File model = new File(workingDir, "model.zip");
				FileOutputStream output = null;
				try {
					output = new FileOutputStream(model);
				} catch (FileNotFoundException e) {
					Log.e("OralEvalSDKFactory", "creating model.zip", e);
					return IOralEvalSDK.OfflineSDKPreparationError.CANNT_WRITE_DIR;
				}
				byte[] buffer = new byte[1024 * 10];

				// 将分段的模型资源拼接为model.zip
				try {
					for (int i = 0; i < totalCount; ++i) {
						InputStream is = context.getAssets().open(
								"usc/m" + String.valueOf(i));
						try {
							int len;
							while ((len = is.read(buffer)) != -1) {
								try {
									output.write(buffer, 0, len);
								} catch (IOException e) {
									Log.e("OralEvalSDKFactory", "writing model.zip",
											e);
									// Write failures count as an unwritable directory, while read
									// failures on the assets fall to the WRONG_MODEL branch below.
									return IOralEvalSDK.OfflineSDKPreparationError.CANNT_WRITE_DIR;
								}
							}
						} finally {
							try {
								is.close();
							} catch (Exception e2) {
							}
						}
					}
				} catch (IOException e) {
					Log.e("OralEvalSDKFactory", "reading assets", e);
					return IOralEvalSDK.OfflineSDKPreparationError.WRONG_MODEL;
				} finally {
					try {
						output.close();
					} catch (Exception e2) {
					}
				}

				try {
					ZipFile z = null;
					try {
						z = new ZipFile(model);
						Enumeration<? extends ZipEntry> entries = z.entries();
						while (entries.hasMoreElements()) {
							ZipEntry e = entries.nextElement();
							// Each entry lands at its stored name relative to the working
							// directory; directory entries only create folders.
							File ff = new File(workingDir, e.getName());
							if (e.isDirectory()) {
								if (!ff.exists()) {
									ff.mkdirs();
								}
								continue;
							}
							InputStream is = z.getInputStream(e);

							output = null;
							try {
								// If an entry's parent folder does not exist yet, opening it
								// throws and the method returns CANNT_WRITE_DIR.
								output = new FileOutputStream(ff);
								int len;
								while ((len = is.read(buffer)) != -1) {
									output.write(buffer, 0, len);
								}
							} finally {
								try {
									is.close();
								} catch (Exception e2) {
								}
								try {
									if (output != null) {
										output.close();
									}
								} catch (Exception e2) {
								}
							}
						}
					} finally {

						try {
							z.close();
						} catch (Exception e2) {
						}
					}
				} catch (ZipException e) {
					Log.e("OralEvalSDKFactory", "extract model", e);
					return IOralEvalSDK.OfflineSDKPreparationError.WRONG_MODEL;
				} catch (IOException e) {
					Log.e("OralEvalSDKFactory", "extract model", e);
					return IOralEvalSDK.OfflineSDKPreparationError.CANNT_WRITE_DIR;
				}
				// The flag is created only after every entry is written, so a run that fails
				// midway leaves no flag and the next call wipes and extracts again; model.zip
				// stays in the directory.
				flagFile.createNewFile();
			}
			OralEvalSDKFactory.workingDirectory = workingDirectory;
			short init_ret = oralEdu.init(workingDirectory,(short) 0);
			// The short code from oralEdu.init is turned into the returned enum by
			// oralEdu.getError.
			return oralEdu.getError(init_ret);
		} catch (Exception ee) {
			Log.e("OralEvalSDKFactory", "preparing offline sdk", ee);
			return IOralEvalSDK.OfflineSDKPreparationError.UNKNOWN;
		}
	}

	/**
	 * Deletes children depth-first so each directory is empty before its own delete; failed
	 * deletes are ignored, and a plain file or missing path gives null from listFiles and only
	 * reaches the final delete.
	 */
	private static void deleteRecursively(File directory) {
		final File[] files = directory.listFiles();
		if (files != null) {
			for (File child : files) {
				if (child.isDirectory()) {
					deleteRecursively(child);
				} else {
					child.delete();
				}
			}
		}

		directory.delete();
	}

	/**
	 * Only calls oralEdu.release; the extracted files and flag stay, so a later initOfflineSDK
	 * with the same model version skips extraction.
	 */
	public static void cleanupOfflineSDK(Context context) {
		  oralEdu.release();
	}
}
