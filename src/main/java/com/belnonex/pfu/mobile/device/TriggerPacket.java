package com.belnonex.pfu.mobile.device;

/**
 * One 48-byte notification from the scanner's trigger port: the command (0x01 scan button,
 * 0x10/0x11 release, 0x22 battery save), four parameter bytes and a sequence number that repeats
 * on resent notifications.
 */
class TriggerPacket {
    int command = 0;
    byte[] parameters = new byte[4];
    int sequenceNumber = 0;
}
