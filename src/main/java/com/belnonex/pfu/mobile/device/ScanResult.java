package com.belnonex.pfu.mobile.device;

/**
 * Outcome of one exchange with the scanner. Every command resets it first, then fills in what the
 * answer held: the local error, the answer's status field and the scanner's SCSI status
 * (2 check condition, 8 busy).
 */
class ScanResult {
    /** Why the call failed on this side, errNone when it did not. */
    ErrorCode errorCode = ErrorCode.errNone;
    /** Status field of the answer header; 0 when the command was accepted. */
    int status = 0;
    /** SCSI status of the scanner: 0 good, 2 check condition (sense data follows), 8 busy. */
    int scannerStatus = 0;
    /** First word of the Start Job answer's 8-byte block. */
    int jobId = 0;

    void reset() {
        errorCode = ErrorCode.errNone;
        status = 0;
        scannerStatus = 0;
        jobId = 0;
    }
}
