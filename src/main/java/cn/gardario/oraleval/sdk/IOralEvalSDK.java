package cn.gardario.oraleval.sdk;

public interface IOralEvalSDK {

	public enum OfflineSDKPreparationError 
	{
		NOERROR,	//成功
		WRONG_MODEL,  //模型错误，请检查模型文件路径是否正确，模型文件是否完整，是否为最新模型文件
		UNKNOWN,  //未知错误
		WRONG_STATE,  //SDK调用顺序错误
		WRONG_REFERENCE,	//作为评测标准的文本错误，文本必须为UTF-8格式
		WRONG_DATA,	// 数据错误
		OUT_OF_MEMORY,	// 内存不足
		OUT_OF_VOC,  //部分词汇表达不出
		TEXT_TOO_LONG,	//文本超出最大长度
		TEXT_EMPTY,  //空文本错误
		EXPIR,	// 版本过期
		CANNT_WRITE_DIR,	// 写文件错误。请检查完SDK外部路径是否可写
	}
	//错误代码说明
	//error: 错误代码，代表了发生错误的原因，取值代表含义如下：
	//NoError 表示成功，flag为true
	//Network 表示与服务器连接超时或通讯错误，请检查网络情况
	//AudioDevice 表示录音失败，请检查麦克风或设备权限
	//Unknown_word 表示识别出的词汇不在本地词库内，请选用更大的词库进行初始化
	//Server 服务器端的错误，请检查服务名称(调用start所传入的sType参数)或其他配置（如采样率等）是否正确
	//Offline 离线SDK发生了引擎内部错误
	public enum Error
	{	
		NoError,        //成功
		Network,		//网络错误
		AudioDevice,	//录音设备错误
		Unknown_word,   //词典错误
		Server,			//	服务器错误
		Offline,		//离线错误
	};
	
	public interface ICallback
	{
		/** 开始录音时的回调，这时候SDK即可接收要评测的音频信号。 */
		public abstract void onStart(IOralEvalSDK sender);

		/** 评测结束时的回调，可能成功，也可能发生错误，通过flag和error表示。 */
		public abstract void onStop(IOralEvalSDK sender, String result, boolean flag, String error);

		/** 发生错误时的回调。 */
		public abstract void onError(IOralEvalSDK sender, Error error, OfflineSDKPreparationError e);

		/** 离线语音识别过程中录音信号输出回调 */
		public abstract void onAudioData(IOralEvalSDK sender, byte[] buffer, int offset, int length);

		/** 音量改变回调，在录音状态中如实反映麦克风采集到的音量大小。 **/
		public abstract void onVolume(IOralEvalSDK sender, int volume);

	}
	
	public abstract void stop();


}
