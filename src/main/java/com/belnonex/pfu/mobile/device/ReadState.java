package com.belnonex.pfu.mobile.device;

/**
 * State of the read in progress that scanPages hands to scanOnePage. Nothing is kept in it yet:
 * the page loop tracks its progress in ReadCommand and HopperState.
 */
class ReadState {
}
