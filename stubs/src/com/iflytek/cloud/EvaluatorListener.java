/*
 * Stand-in for the iFlytek speech library: the listener of a speech evaluation (see
 * SpeechEvaluator). All calls arrive on the main thread.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface EvaluatorListener {

    /**
     * The evaluation result; isLast is true for the final (here: only) result.
     */
    void onResult(EvaluatorResult result, boolean isLast);

    /**
     * The loudness of the audio just recorded, 0 (silence) to 30, and that audio (16-bit PCM).
     */
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
