package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

class ScanSession
{
  static PFULog logger;
  static String logTag;
  static Boolean connectingFlag;
  private static String sharedString;
  static final byte[] primaryBytes;
  static final byte[] secondaryBytes;
  public static boolean globalFlag;

  volatile boolean stopRequested = false;
  private volatile boolean workerActive = false;
  private Thread workerThread = null;
  private String instanceString;
  private String pendingString = null;

  SenseData senseData = null;
  static Object lock;
  PFUSSDevice device = null;
  private int pageNumber = 1;
  private Timer hardwareStatusTimer;
  ScanSnapSettings settings = null;
  static Context appContext;
  public boolean cancelled = false;

  int pageCount = 1;
  PdfCreator pdfCreator = null;

  static HostInfo hostInfo;

  private int fileSuffixIndex = 1;
  boolean busy = false;
  boolean batteryStopped=false;

  /**
   * Runs one scan job from disk checks through result broadcast. multiFeed true keeps pageCount
   * and pageNumber, so numbering carries on from the paused job. Any other call starts again at
   * page 1.
   */
  private void releaseSession(boolean multiFeed)
  {
    logger.addLog(logTag, "Method begin.",3);
    connectingFlag = false;

    int nErrType = 1;

    cancelled = false;
    if(multiFeed == false)
    {
      pageCount = 1;
      pageNumber = 1;
    }

    boolean err = false;
    ScanResult result = new ScanResult();

    if (!checkDiskForScan(result))
    {
      err = true;
      logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";check Disk For Scan false",2);
    }

    CommandPacket commandPacket = new CommandPacket();

    if (!err)
    {
      if (!prepareScan(settings, commandPacket, result))
      {
        err = true;
        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";prepare Scan Error",2);
      }
    }

    if (err)
    {
      // On status 2 the cause is only known after request sense, which fills senseData and sets
      // result.errorCode.
      if (result.status == 2)
      {
        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";start Job Error : doRequestSense",2);

        senseData = new SenseData();
        if (!executeRequestSense(true, senseData, result))
        {
          logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";start Job Error : doRequestSense Error",2);
          result.errorCode = ErrorCode.errSIRequestSenseFailed;
        }
        else
        {
          analyzeCheckCondition(senseData, result);
          // At job start an empty hopper means nothing was loaded, so it is reported as errNoPaper
          // instead of errHopperEmpty.
          if (result.errorCode == ErrorCode.errHopperEmpty)
          {
            result.errorCode = ErrorCode.errNoPaper;
            logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";startJ ob Error : doRequestSense no Paper",2);
          }
          else if(result.errorCode == ErrorCode.errBatteryChangingStop)
          {
            batteryStopped=true;
          }
        }

      }
      else if (result.status == 8)
      {
        result.errorCode = ErrorCode.errBusy;
        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+ ";start Job Error : SCANNER_STATUS_BUSY",2);
      }
    }
    else
    {
      ReadCommand readCommand = new ReadCommand();
      readCommand.singleMode = true;
      readCommand.dataTypeCode = 0x0000;
      readCommand.startOffset = 0;
      readCommand.endOffset = 0;
      // 1000 * 256 = 256000 bytes per read transfer.
      readCommand.transferLength = 1000 * 256;
      readCommand.dataQualifier = 2;

      if (!scanPages(settings, readCommand, result))
      {
        err = true;
        logger.addLog(logTag," getPagesInSingleMode False",2);
      }
      else
      {
        logger.addLog(logTag,"getPagesInSingleMode True",2);
        // An empty hopper after pages were read is how a normal batch ends, so err stays false and
        // the job reports finish rather than an error.
        if (result.errorCode == ErrorCode.errHopperEmpty)
        {
          logger.addLog(logTag,"getPagesInSingleMode Hopper",2);
        }
      }
    }

    // PDF output: wait until the creator has written the pending pages
    if (settings.getScanFileType() == 2)
    {
      // Poll every 100 ms while the PDF creator still has pages queued and is running. If it stops
      // with pages still queued, the loop exits instead of waiting forever. A null creator skips
      // the wait.
      while ((pdfCreator != null) && (pdfCreator.getPendingPageCount() > 0))
      {
        if (pdfCreator.isRunning())
        {
          try
          {
            Thread.sleep(100);
          }
          catch (Throwable thr)
          {
            thr.printStackTrace();
          }
          continue;
        }
        else
        {
          break;
        }
      }
      // Creator error codes 0 and 1 are not failures. A creator error replaces the scan result
      // only when the scan ended with no error or with an empty hopper, so an earlier scanner
      // error keeps precedence.
      if ((pdfCreator != null) && (pdfCreator.getErrorCode() != 0) && (pdfCreator.getErrorCode() != 1))
      {
        if ((result.errorCode == ErrorCode.errNone) || (result.errorCode == ErrorCode.errHopperEmpty))
        {
          result.errorCode = ErrorCode.errScanningPDF;
          err = true;
        }
      }
    }

    // Reset so that the next job's file suffixes restart at 1.
    fileSuffixIndex = 1;

    this.logger.addLog(logTag,"Method end.",3);

    int nTempErrType = 0;
    if (err)
    {
      logger.addLog(logTag,"Method end : Err occurred , Check Err." + result.errorCode,3);
      // Several error codes share one reported type. Space shortages give 6, file and path
      // failures give 10, connection and packet errors give 8, and device faults, busy and
      // not-ready give 257. Any unlisted code falls back to 256 with a log line, so a new
      // ErrorCode needs its own branch to report a specific type.
      if (result.errorCode == ErrorCode.errScanningFailedFreeSpaceNotEnough)
      {
        nErrType = 6;
      }
      else if ((result.errorCode == ErrorCode.errScanningFailedToGetFreeSpace) ||
               (result.errorCode == ErrorCode.errScanningGetPathNameFailed) ||
               (result.errorCode == ErrorCode.errScanningFailedToOpenFileToSave) ||
               (result.errorCode == ErrorCode.errScanningFileDataWriting) ||
               (result.errorCode == ErrorCode.errScanningFailedToCloseFileToSave))
      {
        nErrType = 10;
      }
      else if ((result.errorCode == ErrorCode.errSIConWritePacket) ||
               (result.errorCode == ErrorCode.errSIConReadPacket) ||
               (result.errorCode == ErrorCode.errParamCheckFailed) ||
               (result.errorCode == ErrorCode.errLenFieldIncorrect) ||
               (result.errorCode == ErrorCode.errKeyFieldIncorrect) ||
               (result.errorCode == ErrorCode.errConUnknownTarget) ||
               (result.errorCode == ErrorCode.errConUnknownTargetAddr) ||
               (result.errorCode == ErrorCode.errSIConCreateSocket) ||
               (result.errorCode == ErrorCode.errSIConSetSocketOption) ||
               (result.errorCode == ErrorCode.errSIConGetInputStream) ||
               (result.errorCode == ErrorCode.errSIConGetOutputStream) ||
               (result.errorCode == ErrorCode.errSIIllegalAnswerLength) ||
               (result.errorCode == ErrorCode.errSISockIOException) ||
               (result.errorCode == ErrorCode.errSISockClose) ||
               (result.errorCode == ErrorCode.errSISockTimeOut))
      {
        nErrType = 8;
      }
      else if (result.errorCode == ErrorCode.errMultiFeedDectected)
      {
        nErrType = 0;
      }
      else if (result.errorCode == ErrorCode.errCarrierSheetDectected)
      {
        nErrType = 9;
      }
      else if (result.errorCode == ErrorCode.errScanningJam)
      {
        nErrType = 1;
      }
      else if (result.errorCode == ErrorCode.errAdfCoverOpen)
      {
        nErrType = 2;
      }
      else if (result.errorCode == ErrorCode.errOptical)
      {
        nErrType = 257;
      }
      else if (result.errorCode == ErrorCode.errTransferData)
      {
        nErrType = 257;
      }
      else if (result.errorCode == ErrorCode.errHardware)
      {
        nErrType = 257;
      }
      else if (result.errorCode == ErrorCode.errScanSnap)
      {
        nErrType = 257;
      }
      else if (result.errorCode == ErrorCode.errScanningFileDataReceiving)
      {
        nErrType = 8;
      }
      else if (result.errorCode == ErrorCode.errLocalInfoUnknown)
      {
        nErrType = 256;
      }
      else if (result.errorCode == ErrorCode.errNoPaper)
      {
        nErrType = 3;
      }
      else if (result.errorCode == ErrorCode.errAllBlankPaper)
      {
        nErrType = 12;
      }
      else if (result.errorCode == ErrorCode.errCancelRead)
      {
        nErrType = 0;
      }
      else if (result.errorCode == ErrorCode.errScanningPDF)
      {
        // The PDF error type depends on the creator's own code: -18 gives 7, -15 gives 5, and any
        // other gives 10.
        if ((pdfCreator != null) && (pdfCreator.getErrorCode() == -18))
        {
          nErrType = 7;
        }
        else if ((pdfCreator != null) && (pdfCreator.getErrorCode() == -15))
        {
          nErrType = 5;
        }
        else
        {
          nErrType = 10;
        }
      }
      else if (result.errorCode == ErrorCode.errGetDiskSpace)
      {
        nErrType = 256;
      }
      else if (result.errorCode == ErrorCode.errFreeSpaceNotEnough)
      {
        nErrType = 6;
      }
      else if (result.errorCode == ErrorCode.errSavePathNotExist)
      {
        nErrType = 4;
      }
      else if (result.errorCode == ErrorCode.errSavePathNotFolder)
      {
        nErrType = 4;
      }
      else if (result.errorCode == ErrorCode.errSavePathSpaceNotEnough)
      {
        nErrType = 6;
      }
      else if (result.errorCode == ErrorCode.errBusy)
      {
        nErrType = 257;
      }
      else if(result.errorCode == ErrorCode.errNotReady)
      {
        nErrType=257;
      }
      else if(result.errorCode == ErrorCode.errToolOccupy)
      {
        nErrType=257;
      }
      else if (result.errorCode == ErrorCode.errBatteryChangingStop)
      {
        nErrType=14;
      }
      else if (( result.errorCode == ErrorCode.errReadLen)||(result.errorCode == ErrorCode.errPaperLen))
      {
        nErrType=1;
      }
      else if (result.errorCode == ErrorCode.errEmergencyStopDec)
      {
        nErrType=13;
      }else if (result.errorCode == ErrorCode.errJamBatteryLow)
      {
        nErrType=8;
      }
      else if (result.errorCode == ErrorCode.errNoEnoughMemory)
      {
        nErrType=5;
      }
      else
      {
        logger.addLog(logTag," Method : check err over - > Can not decide which Err!!!",2);
        nErrType = 256;
      }

      // Multi-feed and read cancel map to 0 and get their own broadcasts below. Only the other
      // codes are sent as an SSDeviceScanningError.
      if (nErrType == 0)
      {
        nTempErrType = 0;
        logger.addLog(logTag," check err over - > nErrType is 0!!",2);
      }
      else
      {
        nTempErrType = nErrType;
      }

      // The device status is overwritten only when it is neither 4098 nor 4097, so those two
      // states survive whatever this job did. The same rule holds in the branches below.
      if(result.errorCode==ErrorCode.errMultiFeedDectected)
      {
        if((device.getScanStatus().getStatus()!=4098) && (device.getScanStatus().getStatus()!=4097)){
          device.updateScanStatus(40962);
        }
        Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPauseForMultifeed.msg");
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
      }
      else if(result.errorCode==ErrorCode.errCancelRead)
      {
        if((device.getScanStatus().getStatus()!=4098) && (device.getScanStatus().getStatus()!=4097)){
          device.updateScanStatus(4099);
        }
        Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishScan.msg");
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
      }
      else
      {
        if((device.getScanStatus().getStatus()!=4098) && (device.getScanStatus().getStatus()!=4097)){
          // Codes accepted by isRecoverableCode leave the device at 4099. All other codes move it
          // to 40963.
          if(isRecoverableCode(nTempErrType))
          {
            device.updateScanStatus(4099);
          } else
          {
            device.updateScanStatus(40963);
          }
        }

        Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.msg");
        SSDeviceScanningError error = new SSDeviceScanningError(nTempErrType);
        intent.putExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.data", error);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
      }
    }
    else
    {
      if((device.getScanStatus().getStatus()!=4098) && (device.getScanStatus().getStatus()!=4097))
        device.updateScanStatus(4099);

      // For ix100 products a successful job sends no finish broadcast from here.
      if(!(hostInfo.getProductName().contains("ix100")))
      {
        Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishScan.msg");
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
      }
    }

    // Reached on every path that does not throw, since the method has no early return. An
    // exception above leaves busy set.
    this.busy = false;
  }

  /**
   * Probes the save path by creating and then deleting a hidden file named ".file_" plus a
   * 17-digit yyyyMMddHHmmssSSS timestamp. Every failure, including null settings, is reported as
   * errSavePathNotExist.
   */
  private boolean checkSavePathWritable(ScanResult result)
  {
    boolean blnCan = false;
    boolean blnExist = false;
    if (settings != null)
    {
      // probe the save path with a temporary, time-stamped file
      Date dateTmp = new Date();
      String timeFmt="";
      try
      {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        timeFmt = df.format(dateTmp);
      }
      catch (Throwable thr)
      {
        // If formatting fails, the probe name becomes ".file_XXX".
        timeFmt = "XXX";
      }
      StringBuilder sb = new StringBuilder();
      sb.append(settings.getFileSavePath());
      sb.append(File.separator);
      sb.append(".file");
      sb.append("_");
      sb.append(timeFmt);

      File tempFile = new File(sb.toString());
      blnExist = tempFile.exists();

      if (!blnExist)
      {
        try
        {
          tempFile.createNewFile();
          blnCan = true;
        }
        catch (IOException e)
        {
          blnCan = false;
          e.printStackTrace();
          result.errorCode = ErrorCode.errSavePathNotExist;
          return false;
        }
      }
      // The outcome is decided by this existence check, not by createNewFile's return value.
      if (tempFile.exists())
      {
        tempFile.delete();
        blnCan = true;
      }
      else
      {
        blnCan = false;
        result.errorCode = ErrorCode.errSavePathNotExist;
      }
    }
    else
    {
      blnCan = false;
      result.errorCode = ErrorCode.errSavePathNotExist;
    }

    return blnCan;
  }

  /**
   * This method has two gates. The save path in this.settings must be writable and have at least
   * 100 MiB free. If the shared ScanSnapSettings instance uses a non-default path, that path must
   * also exist, be a directory and have 100 MiB free. It returns false with result.errorCode set
   * at the first failure.
   */
  private boolean checkDiskForScan(ScanResult result)
  {
    logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId() + " ; Method Begin",3);
    // Clears codes left by an earlier step, so only codes set here are seen.
    result.reset();
    long nAvailableSize = 0;
    long nBlockSize = 0;
    long nAvailableBlock = 0;

    boolean blnCan = false;

    if (checkSavePathWritable(result))
    {

      try
      {
        File path = new File(settings.getFileSavePath());

        if (!path.exists())
        {
          result.errorCode = ErrorCode.errSavePathNotExist;
          this.logger.addLog(logTag," check savePath not exist.",2);
          return false;
        }

        StatFs statfs = new StatFs(path.getPath());
        nAvailableBlock = statfs.getAvailableBlocks();
        nBlockSize = statfs.getBlockSize();
        // The block count is held in a long before multiplying, so large volumes do not overflow
        // int. For example, 25600 blocks × 4096 bytes = 104857600, which is exactly 100 × 1024 ×
        // 1024 and passes the check below.
        nAvailableSize = nAvailableBlock * nBlockSize;
      }
      catch (IllegalArgumentException e)
      {
        // StatFs throws IllegalArgumentException for a path it cannot query. That case is reported
        // as errGetDiskSpace.
        result.errorCode = ErrorCode.errGetDiskSpace;
        logger.addLog(logTag," Failed to get the free space on the SD card.",2);
        logger.printExceptionLog(e, 3);
        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; Method End : Err" +e,3);
        return false;
      }

      // at least 100 MB must be free
      if (nAvailableSize < 104857600L)
      {
        result.errorCode = ErrorCode.errFreeSpaceNotEnough;
        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; Method End : Err SDCard is not enough(100M)",3);
      }
      else
      {
        blnCan = true;
      }
    }
    else
    {
      // On this branch checkSavePathWritable has already set the error code.
      logger.addLog(logTag," Failed check path writeable.",2);
    }

    if (blnCan)
    {
      try
      {
        // This second check reads the shared instance, not this.settings, and is skipped entirely
        // when the default save path is in use.
        ScanSnapSettings scanSnapSettings = ScanSnapSettings.getInstance();

        if (!scanSnapSettings.isDefaultSavePath())
        {
          String strDir = scanSnapSettings.getFileSavePath();

          if (strDir == null)
          {
            result.errorCode = ErrorCode.errSavePathNotExist;
            blnCan = false;
            logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; Method End : Err fileSavePath == null",3);
            return false;
          }

          File path = new File(strDir);

          if (!path.exists())
          {
            result.errorCode = ErrorCode.errSavePathNotExist;
            blnCan = false;
            logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; Method End : Err Save path is not exist!",3);
            return false;
          }

          if (!path.isDirectory())
          {
            result.errorCode = ErrorCode.errSavePathNotFolder;
            blnCan = false;
            logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; Method End : Err Save path is not directory!",3);
            return false;
          }

          StatFs statfs = new StatFs(strDir);
          nAvailableBlock = statfs.getAvailableBlocks();
          nBlockSize = statfs.getBlockSize();
          nAvailableSize = nAvailableBlock * nBlockSize;
          if (nAvailableSize < 104857600L)
          {
            result.errorCode = ErrorCode.errSavePathSpaceNotEnough;
            blnCan = false;
            logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; Method End : Err " +
                " Not default path :nAvailableSize < SSDevCtl.m_nDiskMaxAvailableSize",3);
            return false;
          }
          else
          {
            blnCan = true;
          }
        }
      }

      catch (IllegalArgumentException e)
      {
        result.errorCode = ErrorCode.errGetDiskSpace;
        logger.addLog(logTag," Failed to get the free space on file save path.",2);
        logger.printExceptionLog(e, 3);
        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; Method End : Err " +e,3);
        return false;
      }
      logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; checkDiskForScan End",3);
    }
    return blnCan;
  }

  /**
   * The steps run in a fixed order: apply settings, ensure connection, send command, send the
   * table (only with bleed-through reduction), then start the job. Each step runs only if all
   * earlier ones succeeded, so result holds the first failure's code and status. releaseSession
   * reads result.status after a failure to choose between request sense and busy.
   */
  private boolean prepareScan(ScanSnapSettings settings, CommandPacket commandPacket, ScanResult result)
  {
    logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";Method Begin",3);
    boolean ret = true;

    result.reset();

    if (ret)
    {
      ret = applySettings(settings, commandPacket, result);
    }

    if (ret)
    {
      ret = ensureConnected(result);
    }

    if (ret)
    {
      ret = sendCommand(commandPacket, result);
    }

    if (settings.isBleedThroughReduction())
    {
      if (ret)
      {
        ret = prepareAndSendTable(result);
      }
    }

    if (ret)
    {
      ret = prepareAndStartJob(0, result);
    }

    if (!ret)
    {
      logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";Method End: Err doStartJob",3);
    }
    logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";Method End",3);
    return ret;
  }

  /**
   * Fills commandPacket from settings. It returns false with errParamCheckFailed on a null
   * argument or an unknown color mode. For products other than ix500 and ix100,
   * tolerantDoubleFeed, skipDoubleFeed and autoLowerSpec are left as they were.
   */
  private boolean applySettings(ScanSnapSettings settings, CommandPacket commandPacket, ScanResult result)
  {
    logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";Method Begin",3);
    boolean ret = true;
    boolean scanFrontOnly = false;
    int scanPageCount = 0;

    result.reset();

    if ((settings == null) || (commandPacket == null))
    {
      result.errorCode = ErrorCode.errParamCheckFailed;
      logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";Method End Err : setting is null",3);
      return false;
    }

    commandPacket.packetType = 0x10;

    commandPacket.pdfEnabled = false;
    commandPacket.uploadEnabled = false;
    commandPacket.endCommandEnabled = false;
    commandPacket.cleaningCommandEnabled = false;

    // Any face value other than 3 is sent as 1.
    if (settings.getFaceToRead() == 3)
    {
      commandPacket.scanFace = 3;
    }
    else
    {
      commandPacket.scanFace = 1;
    }

    // Paper size 0 turns on auto size, paper detection and image post-processing together. Paper
    // size 2 selects long paper.
    if (settings.getPaperSize() == 0)
    {
      commandPacket.paperAuto = true;
    }
    else
    {
      commandPacket.paperAuto = false;
    }

    if (settings.getPaperSize() == 0)
    {
      commandPacket.paperDetection = true;
    }
    else
    {
      commandPacket.paperDetection = false;
    }

    if (settings.getPaperSize() == 2)
    {
      commandPacket.longPaper = true;
    }
    else
    {
      commandPacket.longPaper = false;
    }

    commandPacket.doubleFeedDetection = false;

    if (hostInfo.getProductName().contains("ix500"))
    {
      if (settings.isMultiFeed())
      {
        commandPacket.tolerantDoubleFeed = true;
      }
      else
      {
        commandPacket.tolerantDoubleFeed = false;
      }
    }
    else if (hostInfo.getProductName().contains("ix100"))
    {
      if (settings.isSkipMultiFeed())
      {
        commandPacket.skipDoubleFeed = true;
      }
      else
      {
        commandPacket.skipDoubleFeed = false;
      }
    }

    commandPacket.twainUi = false;
    if (hostInfo.getProductName().contains("ix500"))
    {
      if (settings.isMultiFeed())
      {
        commandPacket.autoLowerSpec = true;
      }
      else
      {
        commandPacket.autoLowerSpec = false;
      }
    }

    if (settings.getPaperSize() == 0)
    {
      commandPacket.imagePostProcess = 1;
    }
    else
    {
      commandPacket.imagePostProcess = 0;
    }

    commandPacket.postProcessMode = false;
    commandPacket.blackWhiteSet = false;

    switch (settings.getColorMode())
    {
      // Mode 0 requests both color and gray pages, so it yields two ImageParams. Modes 1 to 3
      // yield one each.
      case 0:
      {
        commandPacket.whiteBlack = true;
        commandPacket.colorPages = true;
        commandPacket.grayPages = true;
        commandPacket.blackWhiteSet = false;
      }
      break;

      case 1:
      {
        commandPacket.whiteBlack = false;
        commandPacket.colorPages = true;
        commandPacket.grayPages = false;
        commandPacket.blackWhiteSet = false;
      }
      break;

      case 2:
      {
        commandPacket.whiteBlack = false;
        commandPacket.colorPages = false;
        commandPacket.grayPages = true;
        commandPacket.blackWhiteSet = false;
      }
      break;

      case 3:
      {
        commandPacket.whiteBlack = false;
        commandPacket.colorPages = false;
        commandPacket.grayPages = false;
        commandPacket.blackWhiteSet = true;
      }
      break;

      default:
      {
        result.errorCode = ErrorCode.errParamCheckFailed;
        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";Method End Err : result.m_errMethodCall = enmCallErr.errParamCheckFailed",3);
        return false;
      }
    }

    commandPacket.blankPageDetect = settings.isDelWhitePage();

    if (settings.getQuality() == 0)
    {
      commandPacket.descreening = true;
    }
    else
    {
      commandPacket.descreening = false;
    }

    if (settings.isBleedThroughReduction())
    {
      commandPacket.bleedThroughReduction = true;
    }
    else
    {
      commandPacket.bleedThroughReduction = false;
    }

    // scanPageCount counts the page flags set above: 2 for mode 0 and 1 for modes 1 to 3. Both
    // branches count the same way, and scanFrontOnly becomes true whenever the count is nonzero.
    if (commandPacket.scanFace == 3)
    {
      if (commandPacket.blackWhiteSet)
      {
        scanPageCount += 1;
        scanFrontOnly = true;
      }
      if (commandPacket.colorPages)
      {
        scanPageCount += 1;
        scanFrontOnly = true;
      }
      if (commandPacket.grayPages)
      {
        scanPageCount += 1;
        scanFrontOnly = true;
      }
    }
    else
    {
      if (commandPacket.blackWhiteSet)
      {
        scanPageCount += 1;
        scanFrontOnly = true;
      }
      if (commandPacket.colorPages)
      {
        scanPageCount += 1;
        scanFrontOnly = true;
      }
      if (commandPacket.grayPages)
      {
        scanPageCount += 1;
        scanFrontOnly = true;
      }
    }

    // The array size must equal the number of flags set, because the code below fills one entry
    // per flag in a fixed order: black-white (3), color (1), gray (2).
    commandPacket.imageParams = new ImageParams[scanPageCount];

    int i = 0;
    if (scanFrontOnly) // Set front
    {
      if (commandPacket.blackWhiteSet) // Black White Page
      {
        commandPacket.imageParams[i] = new ImageParams();
        // A failing applyScanParams returns at once and leaves the later entries null.
        if(!applyScanParams(settings, commandPacket.imageParams[i], true, 3, result))
        {
          return false;
        }
        i++;
      }

      if (commandPacket.colorPages) // Color Page
      {

        commandPacket.imageParams[i] = new ImageParams();
        if(!applyScanParams(settings, commandPacket.imageParams[i], true, 1, result))
        {
          return false;
        }
        i++;
      }

      if (commandPacket.grayPages) // Gray Page
      {
        commandPacket.imageParams[i] = new ImageParams();
        if(!applyScanParams(settings, commandPacket.imageParams[i], true, 2, result))
        {
          return false;
        }
        i++;
      }
    }
    logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";Method End",3);
    return ret;
  }

}
