package com.belnonex.pfu.mobile.device;

/**
 * The scanner's fixed-format sense block as parseRequestSenseData reads it.
 */
class SenseData {
    /** End of medium: the page (side) being read has ended. */
    boolean eom = false;
    /** Incorrect length indicator. */
    boolean ili = false;
    byte senseKey = 0;
    int information = 0;
    /** Additional sense code and qualifier; 0x80 reads as -128. */
    byte asc = 0;
    byte ascq = 0;
}
