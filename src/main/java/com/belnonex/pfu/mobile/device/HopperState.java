package com.belnonex.pfu.mobile.device;

/**
 * What the page loop knows about the paper: scanning stays true while sheets may follow, and
 * pageInProgress while more blocks of the current side are to be read. Both start true.
 */
class HopperState {
    boolean scanning = true;
    boolean pageInProgress = true;
}
