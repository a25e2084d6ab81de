package com.belnonex.pfu.mobile.device;

/**
 * Causes a scanner command can fail with, carried in ScanResult.errorCode. errNone means the call
 * succeeded; the rest are compared by identity, so their order carries no meaning.
 */
enum ErrorCode {
    // no error
    errNone,

    // method call and local checks
    errConUnknownTarget,
    errConUnknownTargetAddr,
    errJoinAISIThread,
    errJoinTriggerThread,
    errKeyFieldIncorrect,
    errLenFieldIncorrect,
    errLocalInfoUnknown,
    errNoEnoughMemory,
    errParamCheckFailed,
    errTriggerCreateSocket,

    // app interface (command socket)
    errAIConCreateSocket,
    errAIConGetInputStream,
    errAIConGetOutputStream,
    errAIConReadPacket,
    errAIConSetSocketOption,
    errAIConWritePacket,
    errAIIllegalAnswerLength,
    errAISockClose,
    errAISockIOException,
    errAISockTimeOut,

    // reserving the scanner
    errOccupied,
    errOccupiedByTool,
    errReserveScannerCancelled,
    errReserveScannerIFVer,
    errReserveScannerPSWIncorrect,

    // scanner interface (data socket)
    errSIConCreateSocket,
    errSIConGetInputStream,
    errSIConGetOutputStream,
    errSIConReadPacket,
    errSIConSetSocketOption,
    errSIConWritePacket,
    errSIIllegalAnswerLength,
    errSIRequestSenseFailed,
    errSISockClose,
    errSISockIOException,
    errSISockTimeOut,

    // scanner state, from the sense data
    errAdfCoverOpen,
    errBatteryChangingStop,
    errBusy,
    errCarrierSheetDectected,
    errEmergencyStopDec,
    errHardware,
    errHopperEmpty,
    errJamBatteryLow,
    errLackData,
    errMultiFeedDectected,
    errNotReady,
    errOptical,
    errPaperLen,
    errReadLen,
    errScanSnap,
    errScanningJam,
    errToolOccupy,
    errTransferData,

    // the scan job and its files
    errAllBlankPaper,
    errCancelRead,
    errFreeSpaceNotEnough,
    errGetDiskSpace,
    errNoPaper,
    errSavePathNotExist,
    errSavePathNotFolder,
    errSavePathSpaceNotEnough,
    errScanningDeleteBlankFile,
    errScanningDeleteCancelFile,
    errScanningFailedFreeSpaceNotEnough,
    errScanningFailedToCloseFileToSave,
    errScanningFailedToGetFreeSpace,
    errScanningFailedToOpenFileToSave,
    errScanningFileDataReceiving,
    errScanningFileDataWriting,
    errScanningGetPathNameFailed,
    errScanningPDF,
    errScanningTooManyFiles,
    errTooManyPages
}
