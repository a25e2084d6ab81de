package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Holds per-scan state for one scanner link. The context, logger, host info and flags are static
 * and shared by all instances.
 */
class ScannerConnection {
    static Context appContext;
    private static String keyName;
    static final byte[] FILL_PAD;
    static final byte[] ZERO_PAD;
    static PFULog logger;
    public static boolean aborted;
    static HostInfo hostInfo;
    static String logTag;
    static Boolean connectingFlag;
    private String creatorName;
    private volatile boolean running = false;
    private Socket commandSocket = null;
    private Socket dataSocket = null;
    SenseData senseData = null;
    PFUSSDevice device = null;
    private int pageNumber = 1;
    ScanSnapSettings settings = null;
    HardwareStatus hardwareStatus = null;
    private byte[] receivedBytes = null;
    private boolean hasPendingFiles = false;
    private ArrayList pendingCommands = new ArrayList<>();
    public boolean cancelled = false;
    private boolean multiFeedDetected = false;
    private boolean frontBlank = false;
    /**
     * Starts at 1, and scanPages treats 1 as no side saved yet.
     */
    int pageCount = 1;
    private String frontPagePath = null;
    private String backPagePath = null;
    PdfCreator pdfCreator = null;
    private String pdfFilePath = null;
    private boolean pdfCreated = false;
    boolean busy = false;
    /**
     * On iX100 this is a handshake with the status poll, not a count of errors. 1 means waiting,
     * and 2 to 5 are its results, as read in scanPages.
     */
    int errorCount = 0;
    boolean batteryStopped = false;

    /**
     * Reads sheets until the hopper empties, a cancel is seen, or an error occurs, saving each
     * side and broadcasting per sheet. It returns true on a normal end, including the hopper-empty
     * and iX100 status-poll exits. On false, result.errorCode holds the cause.
     */
    private boolean scanPages(final ScanSnapSettings scanSettings, final ReadCommand readCommand, final ScanResult result) {
        logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        result.reset();
        readCommand.sideCount = 0;
        readCommand.blockIndex = 0;
        readCommand.multiFeedCheck = scanSettings.isMultiFeed();
        final PageFiles pageFiles = new PageFiles();
        final ReadState readState = new ReadState();
        int usedSpaceKb = 0;
        final HopperState hopperState = new HopperState();
        String frontImagePath = null;
        boolean frontBlankPage = false;
        boolean backBlankPage = false;
        int pageStart;
        boolean success;
        FileOutputStream outputStream;
        // Only file type 2 uses the PDF creator. Both branches start with no stream open and
        // pageStart at 1.
        if (scanSettings.getScanFileType() == 2) {
            this.pdfCreator = PdfCreator.getInstance();
            logger.addLog(this.logTag, "get Pages In Single Mode --> the m_Creator get is " + this.pdfCreator, 3);
            outputStream = null;
            pageStart = 1;
            success = true;
        } else {
            outputStream = null;
            pageStart = 1;
            success = true;
        }
        while (hopperState.scanning) {
            if (this.cancelled) {
                if (this.hostInfo.getProductName() != null && this.hostInfo.getProductName().contains("ix100") && pageStart != 0) {
                    this.busy = false;
                }
                logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; cancel scan is detected!", 2);
                // In duplex, an odd sideCount means a front side was saved but its back was not.
                // The front file is deleted and uncounted, so pageCount covers only whole sheets.
                if (this.settings.getFaceToRead() == 3 && readCommand.sideCount % 2 == 1 && this.settings.getScanFileType() != 2) {
                    if (!frontBlankPage && frontImagePath != null) {
                        final File file = new File(frontImagePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        --this.pageCount;
                    }
                } else if (this.settings.getFaceToRead() == 3 && readCommand.sideCount % 2 == 1 && this.settings.getScanFileType() == 2 && pageFiles.file != null) {
                    if (pageFiles.file.exists()) {
                        pageFiles.file.delete();
                        --this.pageCount;
                        if (this.frontPagePath != null) {
                            logger.addLog(this.logTag, "cancel was detected ! " + this.frontPagePath, 2);
                            final File file2 = new File(this.frontPagePath);
                            if (file2.exists()) {
                                file2.delete();
                            }
                            this.frontPagePath = null;
                        }
                    }
                    pageFiles.file = null;
                }
                result.errorCode = ErrorCode.errCancelRead;
                success = false;
                break;
            }
            // A new sheet is fed only when no side file is open (pageStart != 0), and only at a
            // sheet boundary: simplex, or an even sideCount in duplex.
            if (pageStart != 0 && ((this.settings.getFaceToRead() == 3 && readCommand.sideCount % 2 == 0) || this.settings.getFaceToRead() == 1)) {
                this.busy = false;
                this.multiFeedDetected = false;
                this.frontBlank = false;
                frontBlankPage = false;
                backBlankPage = false;
                logger.addLog(this.logTag, "start Paper begin.", 3);
                if (!this.finishJob(result, false)) {
                    logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; startPaper False", 2);
                    logger.addLog(this.logTag, "Failed to startPaper.", 2);
                    if (result.status != 0) {
                        hopperState.pageInProgress = false;
                        hopperState.scanning = false;
                        result.errorCode = ErrorCode.errScanningFileDataReceiving;
                        logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; startPaper False : result.m_nStatus != SSResult.STATUS_OK", 2);
                        success = false;
                        break;
                    }
                    // SCSI status 2 is a check condition. Its sense data decides whether this is
                    // an empty hopper or a failure.
                    if (result.scsiStatus == 2) {
                        logger.addLog(this.logTag, " RequestSense begin.", 3);
                        this.senseData = new SenseData();
                        if (!this.executeRequestSense(false, this.senseData, result)) {
                            logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; RequestSense error", 2);
                            result.errorCode = ErrorCode.errSIRequestSenseFailed;
                            success = false;
                            break;
                        }
                        this.analyzeCheckCondition(this.senseData, result);
                        logger.addLog(this.logTag, " RequestSense over.", 3);
                        if (result.errorCode == ErrorCode.errHopperEmpty) {
                            logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; HopperEmpty dectected!", 2);
                            // Hopper empty before any side was read means no paper. pageCount
                            // still at 1 means every side read was blank and deleted. Otherwise
                            // the scan ended normally, except on iX100, which reports errNoPaper.
                            if (readCommand.sideCount == 0) {
                                result.errorCode = ErrorCode.errNoPaper;
                                logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method  End startPaper : HopperEmpty no paper", 3);
                                return false;
                            }
                            if (this.pageCount == 1) {
                                result.errorCode = ErrorCode.errAllBlankPaper;
                                logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Start Paper: HopperEmpty all blank paper", 3);
                                return false;
                            }
                            logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Start Paper: HopperEmpty read End", 3);
                            if (this.hostInfo != null && this.hostInfo.getProductName().contains("ix100")) {
                                result.errorCode = ErrorCode.errNoPaper;
                                return false;
                            }
                            return true;
                        }
                        logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + ";  No HopperEmpty!!", 2);
                    }
                    success = false;
                    break;
                }
                logger.addLog(this.logTag, "start Paper end.", 3);
            }
            int blockResult = 1;
            this.busy = false;
            if (!this.scanOnePage(readCommand, readState, hopperState, result)) {
                logger.addLog(this.logTag, "handle One Read Block : err occureed!", 2);
                blockResult = 0;
            }
            if (blockResult == 0) {
                logger.addLog(this.logTag, "handle One Read Block Not emergency stop, begin to process", 2);
                // After a request-sense failure the block read is retried once. A multifeed result
                // keeps the loop going but the scan still returns failure.
                if (result.errorCode == ErrorCode.errSIRequestSenseFailed) {
                    if (!this.scanOnePage(readCommand, readState, hopperState, result)) {
                        if (result.errorCode != ErrorCode.errMultiFeedDectected) {
                            success = false;
                            break;
                        }
                        success = false;
                    }
                } else {
                    if (result.errorCode != ErrorCode.errMultiFeedDectected) {
                        success = false;
                        break;
                    }
                    success = false;
                }
            } else if (this.hostInfo != null && this.hostInfo.getProductName().contains("ix100") && this.cancelled) {
                logger.addLog(this.logTag, "IX100 - > Read Over - > Check Cancnel!!!", 2);
                result.errorCode = ErrorCode.errCancelRead;
                success = false;
                break;
            }
            if (result.errorCode == ErrorCode.errHopperEmpty && this.pageCount == 1) {
                result.errorCode = ErrorCode.errAllBlankPaper;
                return false;
            }
            // With scanning cleared, this continue leaves the loop through the while test. A
            // multifeed side is still saved first.
            if (!hopperState.scanning && result.errorCode != ErrorCode.errMultiFeedDectected) {
                continue;
            }
            if (result.errorCode == ErrorCode.errMultiFeedDectected) {
                logger.addLog(this.logTag, "Multifeed err is detected !", 2);
                this.multiFeedDetected = true;
            }
            // One output file is opened per side. pageStart drops to 0 here and is set back to 1
            // only after the side completes.
            if (pageStart != 0 && this.receivedBytes != null) {
                logger.addLog(this.logTag, "get File Output begin.", 3);
                if (!this.openSaveFile(scanSettings, result, 1, this.pageCount, pageFiles)) {
                    success = false;
                    logger.addLog(this.logTag, "get File Output end.", 3);
                    break;
                }
                logger.addLog(this.logTag, "get File Output end.", 3);
                outputStream = pageFiles.output;
                if (outputStream == null) {
                    success = false;
                    break;
                }
                pageStart = 0;
            }
            if (this.receivedBytes != null) {
                try {
                    // The first two bytes of every block are never written. A 10-byte block writes
                    // 8 bytes from offset 2, and a 2-byte block writes nothing.
                    if (this.receivedBytes.length > 2) {
                        logger.addLog(this.logTag, "Save recv data to file begin.", 3);
                        outputStream.write(this.receivedBytes, 2, this.receivedBytes.length - 2);
                        logger.addLog(this.logTag, "Save recv data to file end.", 3);
                    }
                } catch (IOException ex2) {
                    logger.addLog(this.logTag, "Method: Failed to write to the file stream to save the data.", 2);
                    logger.printExceptionLog(ex2, 3);
                    result.errorCode = ErrorCode.errScanningFileDataWriting;
                    success = false;
                    break;
                }
            }
            // More blocks belong to this side, so the file stays open and pageCount is not
            // advanced yet.
            if (hopperState.pageInProgress) {
                continue;
            }
            logger.addLog(this.logTag, "One page receive over , page number is : " + this.pageCount, 2);
            // pageCount counts saved sides. It is decremented again when a side proves blank or is
            // deleted.
            ++this.pageCount;
            try {
                if (pageFiles.output != null) {
                    logger.addLog(this.logTag, "in single mode ,file close begin.", 3);
                    pageFiles.output.close();
                    logger.addLog(this.logTag, "in single mode ,file close end.", 3);
                }
            } catch (IOException ex3) {
                logger.addLog(this.logTag, "Method: Failed to close the file stream to save the data.", 2);
                logger.printExceptionLog(ex3, 3);
                result.errorCode = ErrorCode.errScanningFailedToCloseFileToSave;
                success = false;
                break;
            }
            pageFiles.output = null;
            outputStream = null;
            // Unboxing connectingFlag throws NullPointerException if it is null. When it is set
            // (iX100 with a nonzero battery level, or iX500), the side just saved is deleted and
            // uncounted and the loop stops.
            if (ScannerConnection.connectingFlag && (this.hostInfo.getProductName().contains("ix100") && this.hostInfo.getBatteryLevel() != 0
                    || this.hostInfo.getProductName().contains("ix500"))) {
                try {
                    logger.addLog(this.logTag, "file delete begin.", 3);
                    pageFiles.file.delete();
                    --this.pageCount;
                    logger.addLog(this.logTag, "file delete end.", 3);
                } catch (SecurityException ex4) {
                    logger.addLog(this.logTag, "Method: Failed to delete to the file stream to save the data.", 2);
                    logger.printExceptionLog(ex4, 3);
                    result.errorCode = ErrorCode.errScanningDeleteCancelFile;
                    success = false;
                }
                break;
            }
            // Two bytes of data mean the side was blank
            if (this.receivedBytes != null && this.receivedBytes.length == 2) {
                try {
                    if (this.settings.getFaceToRead() == 3 && readCommand.sideCount % 2 == 0) {
                        this.frontBlank = true;
                    }
                    if (this.settings.getFaceToRead() == 3 && readCommand.sideCount % 2 == 0 || this.settings.getFaceToRead() == 1) {
                        frontBlankPage = true;
                    } else {
                        backBlankPage = true;
                    }
                    --this.pageCount;
                    logger.addLog(this.logTag, "Blank page to delete : Begin", 3);
                    pageFiles.file.delete();
                    logger.addLog(this.logTag, "Blank page to delete : End", 3);
                    pageFiles.file = null;
                } catch (SecurityException ex5) {
                    logger.addLog(this.logTag, "Method: Failed to delete to the file stream to save the data.", 2);
                    logger.printExceptionLog(ex5, 3);
                    result.errorCode = ErrorCode.errScanningDeleteBlankFile;
                    success = false;
                    break;
                }
            }
            // pendingCommands holds paths of kept sides. A duplex non-blank front is appended. A
            // back side keeps the list only after a multifeed, appending itself unless blank;
            // otherwise the list is cleared. Simplex keeps only multifeed sides.
            if (this.settings.getFaceToRead() == 3) {
                if (readCommand.sideCount % 2 == 0 && !frontBlankPage && pageFiles.file != null) {
                    this.pendingCommands.add(pageFiles.file.getAbsolutePath());
                } else if (this.multiFeedDetected && !backBlankPage) {
                    if (pageFiles.file != null) {
                        this.pendingCommands.add(pageFiles.file.getAbsolutePath());
                    }
                    this.hasPendingFiles = false;
                } else if (this.multiFeedDetected && backBlankPage) {
                    this.hasPendingFiles = false;
                } else {
                    this.pendingCommands.clear();
                }
            } else if (this.multiFeedDetected && !frontBlankPage && pageFiles.file != null) {
                if (pageFiles.file != null) {
                    this.pendingCommands.add(pageFiles.file.getAbsolutePath());
                    this.hasPendingFiles = false;
                }
            } else {
                this.pendingCommands.clear();
            }
            if (this.multiFeedDetected) {
                if (this.settings.getFaceToRead() == 1) {
                    File multiFeedFile = pageFiles.file;
                } else if (this.settings.getFaceToRead() == 3 && this.frontBlank) {
                    this.frontBlank = false;
                }
            }
            // In file type 0 one broadcast is sent per sheet. Duplex holds the front path until
            // the back arrives, and a blank side is sent as a null path with its blank flag set.
            if (this.settings.getScanFileType() == 0) {
                if (this.settings.getFaceToRead() == 3) {
                    if (readCommand.sideCount % 2 == 0) {
                        if (pageFiles.file != null && !frontBlankPage) {
                            frontImagePath = pageFiles.file.getAbsolutePath();
                        } else {
                            frontImagePath = null;
                        }
                    } else {
                        String backImagePath = null;
                        if (!backBlankPage && pageFiles.file != null) {
                            backImagePath = pageFiles.file.getAbsolutePath();
                        }
                        SSDevicePageInfo info = new SSDevicePageInfo(this.pageNumber, frontImagePath, backImagePath, frontBlankPage, backBlankPage);
                        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this.appContext);
                        Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg");
                        intent.putExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.data", info);
                        instance.sendBroadcast(intent);
                        frontImagePath = null;
                    }
                } else if (this.settings.getFaceToRead() == 1) {
                    if (pageFiles.file != null && !frontBlankPage) {
                        frontImagePath = pageFiles.file.getAbsolutePath();
                    } else {
                        frontImagePath = null;
                    }
                    SSDevicePageInfo info = new SSDevicePageInfo(this.pageNumber, frontImagePath, null, frontBlankPage, false);
                    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this.appContext);
                    Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg");
                    intent.putExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.data", info);
                    instance.sendBroadcast(intent);
                }
                if (pageFiles.file != null) {
                    pageFiles.file = null;
                }
            }
            logger.addLog(this.logTag, "Page number exceed 100, DoCancelRead end.", 3);
            // Integer division by 1024 drops the remainder. A 1536-byte image adds 1 KB, and any
            // image under 1024 bytes adds 0.
            if (this.settings.getScanFileType() == 2 && pageFiles.file != null) {
                if (this.settings.getFaceToRead() == 3) {
                    if (readCommand.sideCount % 2 == 0) {
                        this.frontPagePath = pageFiles.file.getAbsolutePath();
                        usedSpaceKb = (int) (usedSpaceKb + new File(this.frontPagePath).length() / 1024L);
                    } else {
                        this.backPagePath = pageFiles.file.getAbsolutePath();
                        usedSpaceKb = (int) (usedSpaceKb + new File(this.backPagePath).length() / 1024L);
                    }
                } else if (this.settings.getFaceToRead() == 1) {
                    this.frontPagePath = pageFiles.file.getAbsolutePath();
                    usedSpaceKb = (int) (usedSpaceKb + new File(this.frontPagePath).length() / 1024L);
                }
            }
            long freeSpace;
            if (this.settings.getScanFileType() == 2 && pageFiles.file != null) {
                String absolutePath = pageFiles.file.getAbsolutePath();
                if (!new File(absolutePath).exists()) {
                    logger.addLog(this.logTag, "Image File donot exist! imagePath: " + absolutePath, 2);
                    result.errorCode = ErrorCode.errScanningGetPathNameFailed;
                    success = false;
                    break;
                }
                freeSpace = this.getFreeSpace(absolutePath);
            } else {
                // For non-PDF output freeSpace is set one above usedSpaceKb, so the check below
                // can never fail. That check is also gated on file type 2.
                freeSpace = usedSpaceKb + 1;
            }
            if (this.settings.getScanFileType() == 2 && usedSpaceKb > freeSpace) {
                logger.addLog(this.logTag, "free space not enough:" + usedSpaceKb, 2);
                result.errorCode = ErrorCode.errScanningFailedFreeSpaceNotEnough;
                success = false;
                break;
            }
            if (this.settings.getScanFileType() == 2) {
                if (this.settings.getFaceToRead() == 3) {
                    if (readCommand.sideCount % 2 == 0) {
                        if (!frontBlankPage && pageFiles.file != null) {
                            frontImagePath = pageFiles.file.getAbsolutePath();
                        }
                    } else {
                        String backImagePath = null;
                        if (!backBlankPage && pageFiles.file != null) {
                            backImagePath = pageFiles.file.getAbsolutePath();
                        }
                        SSDevicePageInfo info = new SSDevicePageInfo(this.pageNumber, frontImagePath, backImagePath, frontBlankPage, backBlankPage);
                        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this.appContext);
                        Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg");
                        intent.putExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.data", info);
                        instance.sendBroadcast(intent);
                        frontImagePath = null;
                    }
                } else if (this.settings.getFaceToRead() == 1) {
                    if (!frontBlankPage && pageFiles.file != null) {
                        frontImagePath = pageFiles.file.getAbsolutePath();
                    } else {
                        frontImagePath = null;
                    }
                    SSDevicePageInfo info = new SSDevicePageInfo(this.pageNumber, frontImagePath, null, frontBlankPage, false);
                    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this.appContext);
                    Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg");
                    intent.putExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.data", info);
                    instance.sendBroadcast(intent);
                }
                // Pages reach the PDF once per sheet: after every side in simplex, after the back
                // side in duplex, or once pageCount reaches 1001. usedSpaceKb is reset here, so
                // the space check covers only the sheet in progress.
                if (this.settings.getFaceToRead() == 1 || this.settings.getFaceToRead() == 3 && readCommand.sideCount % 2 == 1 || this.pageCount >= 1001L) {
                    usedSpaceKb = 0;
                    // The PDF file is created once per scan, on the first sheet to reach this
                    // point, and pdfCreated guards against a second create.
                    if (this.pdfFilePath != null && !this.pdfCreated) {
                        if (this.hostInfo != null) {
                            String productName = this.hostInfo.getProductName();
                            // The key is the product-name text after "scansnap". If "scansnap" is
                            // absent, indexOf returns -1 and the key starts at index 7. keyName is
                            // static, so with no hostInfo the previous value is reused.
                            keyName = productName.substring(productName.indexOf("scansnap") + 8);
                            keyName = keyName.trim();
                        }
                        this.creatorName = "Acme ScanSnap SDK for Android #";
                        if (!this.pdfCreator.create(this.pdfFilePath, 2, this.creatorName, keyName)) {
                            logger.addLog(this.logTag, "pdf create faile", 2);
                            result.errorCode = ErrorCode.errScanningPDF;
                            success = false;
                            break;
                        }
                        this.pdfCreated = true;
                    }
                    if (this.pdfFilePath != null && !new File(this.pdfFilePath).exists()) {
                        logger.addLog(this.logTag, "PDF File do not exist!", 2);
                        result.errorCode = ErrorCode.errScanningPDF;
                        success = false;
                        break;
                    }
                    if (this.frontPagePath != null) {
                        // A multifeed side is never added to the PDF, but its path is still
                        // cleared so it is not added on the next sheet.
                        if (!this.multiFeedDetected) {
                            // addPage is reached only while the creator status is 0 or 1. Any
                            // other status fails the scan with errScanningPDF.
                            if (this.pdfCreator.getStatus() != 0 && this.pdfCreator.getStatus() != 1) {
                                logger.addLog(this.logTag, "Check error front page --> the m_Creator is " + this.pdfCreator, 3);
                                logger.addLog(this.logTag, "Check error front page " + this.pdfCreator.getStatus(), 2);
                                result.errorCode = ErrorCode.errScanningPDF;
                                success = false;
                                break;
                            }
                            this.pdfCreator.addPage(this.frontPagePath);
                        }
                        this.frontPagePath = null;
                    }
                    if (this.settings.getFaceToRead() == 3) {
                        if (this.backPagePath != null) {
                            if (!this.multiFeedDetected) {
                                if (this.pdfCreator.getStatus() != 0 && this.pdfCreator.getStatus() != 1) {
                                    logger.addLog(this.logTag, "Check error reverse page " + this.pdfCreator.getStatus(), 2);
                                    result.errorCode = ErrorCode.errScanningPDF;
                                    success = false;
                                    break;
                                }
                                this.pdfCreator.addPage(this.backPagePath);
                            }
                            this.backPagePath = null;
                        } else if (this.multiFeedDetected) {
                            File reverseFile = pageFiles.file;
                        }
                    }
                    pageFiles.file = null;
                }
            }
            // The side is finished: sideCount advances, the block index restarts, and the next
            // side begins in progress.
            readCommand.sideCount++;
            readCommand.blockIndex = 0;
            hopperState.pageInProgress = true;
            // Duplex toggles sheetComplete on every side, so pageNumber advances on every second
            // side. Simplex leaves sheetComplete as it was, so pageNumber advances after every
            // side or never.
            if (this.settings.getFaceToRead() == 3) {
                if (readCommand.sheetComplete) {
                    readCommand.sheetComplete = false;
                } else {
                    readCommand.sheetComplete = true;
                }
            }
            if (readCommand.sheetComplete) {
                this.pageNumber++;
            }
            // Only iX100 stops after each side to check hardware status. Other models go straight
            // on to feed the next sheet.
            if (!this.hostInfo.getProductName().contains("ix100")) {
                pageStart = 1;
                continue;
            }
            if (!this.getHardwareStatus(false, result)) {
                logger.addLog(this.logTag, "Failed to doGetHardwareStatus!", 2);
                if (result.scsiStatus == 2) {
                    this.senseData = new SenseData();
                    if (!this.executeRequestSense(false, this.senseData, result)) {
                        result.errorCode = ErrorCode.errSIRequestSenseFailed;
                    } else {
                        this.analyzeCheckCondition(this.senseData, result);
                    }
                } else if (result.scsiStatus == 8) {
                    result.errorCode = ErrorCode.errBusy;
                }
                success = false;
                break;
            }
            // An over-temperature report ends the scan with errBatteryChangingStop instead of
            // waiting on the poll.
            if (!this.hardwareStatus.overTemperature) {
                this.errorCount = 0;
                logger.addLog(this.logTag, "IX100 , One page received over , check continue scan setting", 3);
                logger.addLog(this.logTag, "IX100 , One page received over , continue scan", 3);
                // errorCount is the handshake with the status poll started next. It is set to 1
                // and the poll replaces it: 2 resumes feeding, 3 ends the scan with success, 4
                // fails, 5 fails as errBatteryChangingStop. Any other value also ends with
                // success.
                this.errorCount = 1;
                this.startStatusPolling(result);
                logger.addLog(this.logTag, "IX100 , get hardware status wait begin", 3);
                // Wait until the status poll reports whether scanning continues
                while (this.errorCount == 1) {
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException ex6) {
                        ex6.printStackTrace();
                    }
                }
                logger.addLog(this.logTag, "IX100 , get hardware status wait End " + this.errorCount, 3);
                try {
                    logger.addLog(this.logTag,
                            "IX100 , One page received over , continue scan : wait the result of get hardware status",
                            2);
                    this.stopStatusPolling();
                    if (this.errorCount == 2) {
                        logger.addLog(this.logTag,
                                "IX100 , One page received over , continue scan : the result of get hardware of status is to continue scan",
                                2);
                        try {
                            Thread.sleep(200L);
                        } catch (Exception ex7) {
                            logger.addLog(this.logTag, "Failed to sleep", 2);
                        }
                        // The cancel flag is cleared and an event is posted before feeding
                        // resumes, so a cancel seen during the wait does not stop the next sheet.
                        this.cancelled = false;
                        this.device.postEvent(40961);
                        pageStart = 1;
                        continue;
                    }
                    if (this.errorCount == 3) {
                        logger.addLog(this.logTag,
                                "IX100 , One page received over , continue scan : the result of get hardware of status is to end scan",
                                2);
                        if (this.hostInfo.getBatteryStatus() != 3) {
                            logger.addLog(this.logTag,
                                    "IX100 , One page received over , continue scan : the result of get hardware of status is to end scan",
                                    2);
                        }
                    } else {
                        if (this.errorCount == 5) {
                            logger.addLog(this.logTag, "300 ms timer - > get hardware status - > found high temputer!!!!", 2);
                            result.errorCode = ErrorCode.errBatteryChangingStop;
                            success = false;
                            break;
                        }
                        if (this.errorCount == 4) {
                            logger.addLog(this.logTag,
                                    "IX100 , One page received over , continue scan : err occured when get the result of get hardware of status",
                                    2);
                            success = false;
                            break;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End iX100 ScanEnd", 3);
                return true;
            }
            logger.addLog(this.logTag, "Read one page over - > get hardware status - > found high temputer!!!!", 2);
            result.errorCode = ErrorCode.errBatteryChangingStop;
            success = false;
            break;
        }
        // After the loop, any open stream is closed and a partially written side file is deleted.
        // A close failure turns a successful scan into a failure.
        if (this.settings.getScanFileType() == 0) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (pageFiles.file != null) {
                    if (pageFiles.file.exists()) {
                        pageFiles.file.delete();
                    }
                    pageFiles.file = null;
                }
            } catch (IOException ex8) {
                logger.addLog(this.logTag, " Failed to close the file stream to save the data.", 2);
                logger.printExceptionLog(ex8, 3);
                result.errorCode = ErrorCode.errScanningFailedToCloseFileToSave;
                logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; Failed to close the file stream to save the data.", 3);
                if (success) {
                    success = false;
                }
            }
        }
        // PDF mode also deletes a front page still waiting for the PDF and uncounts it. This
        // happens only when a side file is still pending.
        if (this.settings.getScanFileType() == 2) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (pageFiles.file != null) {
                    logger.addLog(this.logTag, " " + pageFiles.file.getName(), 2);
                    if (pageFiles.file.exists()) {
                        pageFiles.file.delete();
                    }
                    if (this.frontPagePath != null) {
                        final File file3 = new File(this.frontPagePath);
                        if (file3.exists()) {
                            file3.delete();
                            this.frontPagePath = null;
                            --this.pageCount;
                        }
                    }
                    pageFiles.file = null;
                }
            } catch (IOException ex9) {
                logger.addLog(this.logTag, " Failed to close the file stream to save the data.", 2);
                logger.printExceptionLog(ex9, 3);
                result.errorCode = ErrorCode.errScanningFailedToCloseFileToSave;
                logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; Failed to close the file stream to save the data.", 3);
                if (success) {
                    success = false;
                }
            }
        }
        if (!success) {
            logger.addLog(this.logTag, "cancel read when error occur!!", 2);
            // An iX100 jam is refined from hardware status. A battery level of 2 or below gives
            // errJamBatteryLow, a read or scan length error gives errReadLen, and a paper length
            // error gives errPaperLen. If the status read fails, the jam stays a plain jam.
            if (result.errorCode == ErrorCode.errScanningJam) {
                logger.addLog(this.logTag, "Err -> Jam!!", 2);
                if (this.hostInfo != null && this.hostInfo.getProductName().contains("ix100")) {
                    logger.addLog(this.logTag, "Err -> Jam -> IX100 -> Support Dual Scan!", 2);
                    if (!this.getHardwareStatus(false, result)) {
                        logger.addLog(this.logTag, " Dual Scan : Failed to doGetHardwareStatus!", 2);
                        result.errorCode = ErrorCode.errScanningJam;
                    } else {
                        logger.addLog(this.logTag, "Err -> Jam -> IX100 -> Support Dual Scan -> Check Get HardWareStatus Responce!", 2);
                        if (this.hardwareStatus.batteryLevel <= 2) {
                            logger.addLog(this.logTag, "Err -> Jam -> IX100 -> Check Get HardWareStatus Responce -> Battery Level < 2% : " + this.hardwareStatus.batteryLevel, 2);
                            result.errorCode = ErrorCode.errJamBatteryLow;
                        } else if (!this.hardwareStatus.readLengthError && !this.hardwareStatus.scanLengthError) {
                            if (this.hardwareStatus.paperLengthError) {
                                logger.addLog(this.logTag, "Err -> Jam -> IX100 -> Support Dual Scan -> Check Get HardWareStatus Responce -> Paper_Len_Err!!", 2);
                                result.errorCode = ErrorCode.errPaperLen;
                            } else {
                                logger.addLog(this.logTag, "Err -> Jam -> IX100 -> Support Dual Scan -> Check Get HardWareStatus Responce -> Normal_Jam_Err!!", 2);
                                result.errorCode = ErrorCode.errScanningJam;
                            }
                        } else {
                            logger.addLog(this.logTag, "Err -> Jam -> IX100 -> Support Dual Scan -> Check Get HardWareStatus Responce -> Read_Len_Err!!", 2);
                            result.errorCode = ErrorCode.errReadLen;
                        }
                    }
                } else {
                    logger.addLog(this.logTag, "Err -> Jam -> Normal_Jam_Err!!", 2);
                }
            }
            // A temperature or battery stop sets the host battery status to 3 and batteryStopped,
            // even if logging the old status throws.
            if (result.errorCode == ErrorCode.errBatteryChangingStop) {
                logger.addLog(this.logTag, "Found high temputer or 0% in Scan!!!!", 2);
                try {
                    if (result.errorCode == ErrorCode.errBatteryChangingStop) {
                        logger.addLog(this.logTag, "Found high temputer in Scan - > set status!!!!" + this.hostInfo.getBatteryStatus(), 2);
                        if (this.hostInfo != null) {
                            this.hostInfo.setBatteryStatus(3);
                        }
                    }
                } catch (Throwable t) {
                    logger.addLog(this.logTag, "Found high temputer in Scan - > Exception Occurred!!!! " + t, 2);
                }
                this.batteryStopped = true;
            }
            // The connection is closed only for results that map to 5, and not after an abort.
            if (!ScannerConnection.aborted && this.mapResultToCode(result) == 5) {
                this.closeConnection2();
            }
            final ScanResult scanResult2 = new ScanResult();
            // The cancel command is always sent after a failure. Its error replaces only a
            // receiving error or a cancel, so more specific causes survive.
            if (!this.runCommand(scanResult2, false)) {
                logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; DoCancelRead false." + ScannerConnection.aborted, 3);
                if (result.errorCode == ErrorCode.errScanningFileDataReceiving || result.errorCode == ErrorCode.errCancelRead) {
                    result.errorCode = scanResult2.errorCode;
                }
            }
            // A failed scan never reports errNone.
            if (result.errorCode == ErrorCode.errNone) {
                result.errorCode = ErrorCode.errAISockIOException;
            }
        }
        logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
        return success;
    }
}
