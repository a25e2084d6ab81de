/*
 * Stand-in for the native offline oral-evaluation engine (cn.gardario.oralEdu) used by
 * cn.gardario.oraleval.sdk.OralEvalSDKFactory. The native engine is not part of this build, so
 * init always answers that the offline engine cannot be used; getError turns that code into
 * IOralEvalSDK.OfflineSDKPreparationError.UNKNOWN, and the SDK is left to its online path.
 */
package cn.gardario;

import cn.gardario.oraleval.sdk.IOralEvalSDK;

public class oralEdu {

    /** Result code of a successful init. */
    private static final short OK = 0;
    /** Result code meaning the offline engine is not available. */
    private static final short ENGINE_UNAVAILABLE = 1;

    private oralEdu() {
    }

    /**
     * Would load the engine from the model files in workingDirectory. There is no engine to load,
     * so the answer is always ENGINE_UNAVAILABLE.
     */
    public static short init(String workingDirectory, short mode) {
        return ENGINE_UNAVAILABLE;
    }

    public static IOralEvalSDK.OfflineSDKPreparationError getError(short code) {
        if (code == OK) {
            return IOralEvalSDK.OfflineSDKPreparationError.NOERROR;
        }
        return IOralEvalSDK.OfflineSDKPreparationError.UNKNOWN;
    }

    /**
     * Nothing was loaded, so there is nothing to free.
     */
    public static void release() {
    }
}
