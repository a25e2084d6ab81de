package com.belnonex.pfu.mobile.device;

/**
 * The scanner's 32-byte hardware status as parseHardwareStatus reads it (GET HARDWARE STATUS).
 * Byte 2: cover open 0x80. Byte 3: paper empty 0x80, LED error 0x20. Byte 4: jam 0x80, double
 * feed 0x20, dirty roller 0x01. Byte 5: multi-feed check on 0x80, over temperature 0x40, read
 * length error 0x20, scan length error 0x10, paper length error 0x08. Byte 6: power on 0x01.
 * Byte 7: state 'U' ready, '1' idle, ']' busy, '^' error. Byte 9: battery level in percent.
 * Byte 17: button pressed 0x20. Byte 18: raw status.
 */
class HardwareStatus {
    boolean coverOpen = false;
    boolean paperEmpty = false;
    boolean ledError = false;
    boolean jam = false;
    boolean doubleFeed = false;
    boolean dirtyRoller = false;
    boolean powerOn = false;
    boolean readyState = false;
    boolean idleState = false;
    boolean busyState = false;
    boolean errorState = false;
    boolean buttonPressed = false;
    boolean zeroFlag = false;
    byte rawStatus = 0;

    /** A multi-feed is reported only when the check is on and one occurred. */
    boolean multiFeedCheckEnabled = false;
    boolean multiFeedOccurred = false;
    boolean overTemperature = false;
    boolean readLengthError = false;
    boolean scanLengthError = false;
    boolean paperLengthError = false;
    int batteryLevel = 0;
}
