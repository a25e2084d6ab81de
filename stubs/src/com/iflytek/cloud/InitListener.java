/*
 * Stand-in for the iFlytek speech library: the listener told when an engine object is ready.
 */
package com.iflytek.cloud;

public interface InitListener {

    /**
     * code 0 means the engine is ready.
     */
    void onInit(int code);
}
