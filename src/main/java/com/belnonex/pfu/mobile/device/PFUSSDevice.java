package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Only hostInfo and password are non-transient here, so a deserialized device keeps its host and
 * password, but not its session, scan status or session flags.
 */
public class PFUSSDevice extends PFUDevice implements Serializable {

	transient PFULog log = PFULog.getInstance();
	HostInfo hostInfo = null;
	transient ScanSession session = null;
	String password = null;
	/**
	 * 4097 is the only status from which connect() proceeds, so a new device starts ready to
	 * connect.
	 */
	transient int scanStatus = 4097;
	private transient boolean settingsApplied = false; 
	private transient boolean scanSessionActive = false;
	/**
	 * This is shared by every device. It must be set before any status change is broadcast from
	 * updateScanStatus.
	 */
	private static Context context = null;
	
	PFUSSDevice(HostInfo hostInfo){
		this.hostInfo = hostInfo;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		log = PFULog.getInstance();
		scanStatus = 4097;
	}

	static void setContext (Context c) {
		context = c;
	}	
	
	HostInfo getHostInfo() {
		return this.hostInfo;
	}
	
	/**
	 * <h5>Class and method information</h5>
	 * {@link #getDeviceType()}
	 * <p>Returns the device type derived from the key code of this device.</p>
     * <h5>Call timing explanation:</h5>
     * <p>Anytime by the application.</p>
	 */
	@Override
	public int getDeviceType() {
		int ret = 0;
		
		// A null host or an unlisted key code gives 0.
		if (null != hostInfo ) {
			switch (hostInfo.getKeyCode()) {
				case 1397966158:
					ret =  4167;
					break;
				case 1397642062:
					ret =  4192;
					break;
				case 1447382611:
					ret =  4150;
					break;
				default:
					break;
			}
		}

		return ret;
	}
	
	/**
	 * <h5>Class and method information</h5>
	 * {@link #getDeviceName()}
	 * <p>Returns the host name of this device.</p>
     * <h5>Call timing explanation:</h5>
     * <p>Anytime by the application.</p>
	 */
	@Override
	public String getDeviceName()  {	
		return (null == hostInfo ? null : hostInfo.getHostName());
	}

	/**
	 * <h5>Class and method information</h5>
	 * {@link #getMacAddress()}
	 * <p>Returns the MAC address of this device.</p>
     * <h5>Call timing explanation:</h5>
     * <p>Anytime by the application.</p>
	 */
	@Override
	public String getMacAddress() {
		return (null == hostInfo ? null : hostInfo.getMacAddress());
	}

	/**
	 * <h5>Class and method information</h5>
	 * {@link #getScannerInfo()}
	 * <p>Requests the scanner information of the connected device.</p>
     * <h5>Call timing explanation:</h5>
     * <p>The device must be connected and no scan session may be active.</p>
	 */
	public synchronized SSDeviceError getScannerInfo() {
		SSDeviceError ret = null;
		
		// The shared session may belong to another scanner by now, so it is dropped before it is
		// used.
		releaseStaleSession();
		
		// Statuses 4097, 4098 and 4100 count as not connected here and return 40963.
		if (4097 == getScanStatus().getStatus()
			|| 4098 == getScanStatus().getStatus() 
			|| 4100 == getScanStatus().getStatus()) {
			
			log.addLog("", "err : "+ "SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
			ret = new SSDeviceError(40963);
		} else {
			if (scanSessionActive) {
				log.addLog("", "err : "+ "SSDEVICEERR_SEQUENCE_ERR", 1);
				ret = new SSDeviceError(40964);
			} else {
				if (null != session) {
					session.fetchScannerInfo();
					ret = new SSDeviceError(0);
				} else {
					log.addLog("", "err : "+ "SSDEVICEERR_UNKNOWERR", 1);
					
					ret = new SSDeviceError(65535);
				}
			}
		}
		return (ret);
	}

	/**
	 * <h5>Class and method information</h5>
	 * {@link #getIPAddress()}
	 * <p>Returns the IP address of this device.</p>
     * <h5>Call timing explanation:</h5>
     * <p>Anytime by the application.</p>
	 */
	public String getIPAddress() {
		return (null == hostInfo ? null : hostInfo.getIPAddress());
	}
	

	/**
	 * <h5>Class and method information</h5>
	 * {@link #getScanStatus()}
	 * <p>Returns the current scan status of this device.</p>
     * <h5>Call timing explanation:</h5>
     * <p>Anytime by the application.</p>
	 */
	public synchronized SSDeviceScanStatus getScanStatus () {
		return (new SSDeviceScanStatus(scanStatus));
	}
	
	/**
	 * This writes only the field. Callers use updateScanStatus so that listeners are told of the
	 * change.
	 */
	private synchronized void setScanStatus (int status) {
		scanStatus = status;
	}
	
	private synchronized void setConnectionStatus(int connectionStatus) {
		m_connectionStatus = connectionStatus;
	}
	
	synchronized void updateScanStatus (int newStatus) {
		// The old status is captured before the write, so the change check below compares the old
		// value with the new one.
		SSDeviceScanStatus prevStatus = getScanStatus();
		
		// for debug
		log.addLog ("", "Update Current Status : "+newStatus , 2);
		
		setScanStatus (newStatus);

		// statuses 4097 to 4100 are also kept as the connection status
		if (newStatus == 4097 
				|| newStatus == 4098
				|| newStatus == 4099
				|| newStatus == 4100) {
			setConnectionStatus(newStatus);
		}

		// Listeners get a broadcast only on a real change. Setting the same status twice sends
		// nothing.
		if (prevStatus.getStatus() != newStatus) {
			
			SSDeviceScanStatus newStatusInfo = new SSDeviceScanStatus(newStatus);

			LocalBroadcastManager messageManager = LocalBroadcastManager.getInstance(context);
			Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.msg");
			
			intent.putExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.data", newStatusInfo);
			messageManager.sendBroadcast(intent);
			
		}
	}
	
	String getRevision() {
		return (null == hostInfo ? null : hostInfo.getRevision());
	}
	
	public String getPassword () {
		return password;
	}

	/**
	 * <h5>Class and method information</h5>
	 * {@link #getProductID()}
	 * <p>Returns the product name of this device.</p>
     * <h5>Call timing explanation:</h5>
     * <p>Anytime by the application.</p>
	 */
	@Override
	public String getProductID() {
		return (null == hostInfo ? null : hostInfo.getProductName());
	}
	
	public synchronized void setPassword (String password) {
		this.password = password;
	}
	
	/**
	 * <h5>Class and method information</h5>
	 * {@link #connect()}
	 * <p>Starts connecting to this device.</p>
     * <h5>Call timing explanation:</h5>
     * <p>If another device is already connected, <code>SSDEVICEERR_OTHERDEVICECONNECTED</code>
     *  is returned. If this device is not disconnected, <code>SSDEVICEERR_SEQUENCE_ERR</code>
     *  is returned. If the password is invalid, <code>SSDEVICEERR_INVALID_PASSWORD</code>
     *  is returned.
     * </p>
	 */
	@Override
	public synchronized PFUDeviceError connect() {
		SSDeviceError ret;
		
		//for debug
		log.addLog ("", "Method : Begin", 2);
		
		releaseStaleSession();

		// Checks run in this order: another connected device (40961), then status not 4097
		// (40964), then password (40968).
		if (PFUSSDeviceManager.getInstance().getConnectedDevice() != null)	{
			// for debug
			log.addLog ("", "err : "+ "SSDEVICEERR_OTHERDEVICECONNECTED", 1);
			log.addLog ("", "Method : End", 2);
			
			ret = new SSDeviceError(40961);
		} else if (getScanStatus().getStatus() != 4097) {
			log.addLog ("", "err : "+ "SSDEVICEERR_SEQUENCE_ERR", 1);
			log.addLog ("", "Method : End", 2);
			ret = new SSDeviceError(40964);
		} else if (PasswordEncoder.isInvalid(password)) {
			log.addLog ("", "err : "+ "SSDEVICEERR_INVALID_PASSWORD", 1);
			log.addLog ("", "Method : End", 2);
			
			ret = new SSDeviceError(40968);
		} else {
			// Every device uses the manager's one shared session. It is attached to this device
			// before connecting starts.
			session = PFUSSDeviceManager.sharedSession;
			session.attachDevice (this);
			
			if (!session.startConnecting()) {
				log.addLog ("", "err : "+ "SSDEVICEERR_UNKNOWERR", 1);
				log.addLog ("", "Method : End", 2);
				ret = new SSDeviceError(65535);
			} else {
				log.addLog ("", "Method : End", 2);
				ret = new SSDeviceError(0);
			}
		}
		return (ret);
	}

	/**
	 * <h5>Class and method information</h5>
	 * {@link #disconnect()}
	 * <p>Disconnects from the connected device. This function is asynchronous.</p>
     * <h5>Call timing explanation:</h5>
     * <p>The device must be connected and no scan session may be active.</p>
	 */
	@Override
	public synchronized SSDeviceError disconnect() {
		SSDeviceError ret = null;
		
		//for debug
		log.addLog ("", "Method : Begin", 2);
		
		releaseStaleSession();
		if (getScanStatus().getStatus() == 4097 
			|| getScanStatus().getStatus() ==  4098 ) {
			log.addLog ("", "err : "+ "SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
			log.addLog ("", "Method : End", 2);
			
			ret = new SSDeviceError(40963);
		} else if (getScanStatus().getStatus() == 40961) {
			log.addLog ("", "err : "+ "SSDEVICEERR_SEQUENCE_ERR", 1);
			log.addLog ("", "Method : End", 2);
			
			ret = new SSDeviceError(40964);
		} else if (scanSessionActive) {
			log.addLog ("", "err : "+ "SSDEVICEERR_SEQUENCE_ERR", 1);
			log.addLog ("", "Method : End", 2);
			
			ret = new SSDeviceError(40964);
		} else {
			// Disconnecting runs on the session's thread. The status changes later through
			// updateScanStatus.
			if (null != session) {
				session.startDisconnectThread();
	
				log.addLog ("", "Method : End", 2);
				
				ret = new SSDeviceError(0);
			} else {
				// With no session there is nothing to disconnect, so the status is forced back to
				// 4097 and 40963 is returned.
				updateScanStatus(4097);
				log.addLog ("", "err : "+ "SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
				log.addLog ("", "Method : End", 2);
				
				ret = new SSDeviceError(40963);
			}
		}
		return (ret);
	}
	
		/**
	 * <h5>Class and method information</h5>
	 * {@link #beginScanSession()}
	 * <p>Begins a scan session and applies the default scan settings.</p>
	 * <h5>Call timing explanation:</h5>
	 * <p>The device must be connected, its scan status must be 4099 and no scan
	 * session may be active yet; otherwise <code>SSDEVICEERR_SEQUENCE_ERR</code> is returned.</p>
	 */
	public synchronized SSDeviceError beginScanSession() {
		SSDeviceError ret = null;
		
		//for debug
		log.addLog ("", "Method : Begin", 2);

		if (getScanStatus().getStatus() == 4100 
				|| getScanStatus().getStatus() == 4097 
				|| getScanStatus().getStatus() == 4098) {
			log.addLog ("", "err : "+ "SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
			log.addLog ("", "Method : End", 2);
			
			ret = new SSDeviceError(40963);
		} else if (getScanStatus().getStatus() !=  4099) {
			log.addLog ("", "err : "+ "SSDEVICEERR_SEQUENCE_ERR", 1);
			log.addLog ("", "Method : End", 2);
			
			ret = new SSDeviceError(40964);
		} else if (scanSessionActive) {			
			log.addLog ("", "err : "+ "SSDEVICEERR_SEQUENCE_ERR", 1);
			log.addLog ("", "Method : End", 2);
			
			ret = new SSDeviceError(40964);
		} else {
			// Each new session resets the shared settings to the defaults, so settings from an
			// earlier session never carry over.
			scanSessionActive = true;
			settingsApplied = false;
			applyDefaultScanSettings();


			log.addLog ("", "Method : End", 2);
			ret = new SSDeviceError(0);
		}

		return (ret);
	}
	
		/**
		 * <h5>Class and method information</h5>
		 * {@link #endScanSession()}
		 * <p>Ends the active scan session.</p>
		 * <h5>Call timing explanation:</h5>
		 * <p>A scan session must be active; otherwise <code>SSDEVICEERR_SEQUENCE_ERR</code> is returned.</p>
		 */
	public synchronized SSDeviceError endScanSession() {
		int error = 0;
		SSDeviceError ret = null;
		
		log.addLog ("", "Method : Begin", 2);
		
		// A session must be active to end it. Ending twice returns 40964.
		if (scanSessionActive == false) {
			log.addLog ("", "err : "+ "SSDEVICEERR_SEQUENCE_ERR", 1);
			
			log.addLog ("", "Method : End", 2);
			
			ret = new SSDeviceError(40964);
		} else if (getScanStatus().getStatus() ==  40961) {
			log.addLog ("", "err : "+ "SSDEVICEERR_SEQUENCE_ERR", 1);
			log.addLog ("", "Method : End", 2);
			ret = new SSDeviceError(40965);
		} else {
			releaseStaleSession();
			if (null != session) {
				if(session.isScannerAcquired()) {
					// A held scanner is released by the end-scan thread before the session is
					// ended.
					session.doStartEndScanThread(true);
				}
				// The session's result becomes the return code. With no session it stays 0.
				error = session.endSession();
			}
			
			// Statuses 40963 and 40962 fall back to 4099, so the next beginScanSession can pass
			// its 4099 check.
			if (getScanStatus().getStatus() == 40963
				|| getScanStatus().getStatus() ==  40962) {
				updateScanStatus(4099);
			}
		
			scanSessionActive = false;
			settingsApplied = false;

			log.addLog ("", "Method : End", 2);
			ret = new SSDeviceError(error);
		}
		return (ret);
	}

	/**
	 * <h5>Class and method information</h5>
	 * {@link #scanDocuments(SSDeviceScanSettings)}
	 * <p>Starts scanning with the given scan settings.</p>
	 * <h5>Call timing explanation:</h5>
	 * <p>A scan session must be active.</p>
	 * <h5>Parameter explanation:</h5>
	 * <p>The <strong>settings</strong> parameter specifies the scan settings.
	 * {@link SSDeviceScanSettings}
	 * <p><code>errInfo</code> -
	 * <code>SSDEVICEERR_SCANSETTINGS_ERR</code> is returned for invalid scan settings,
	 * <code>SSDEVICEERR_FOLDERPATHNOT_EXIST_ERR</code> if the save folder does not exist and
	 * <code>SSDEVICEERR_SEQUENCE_ERR</code> if the device scan status is wrong.
	 * </p>
	 */
	public synchronized SSDeviceError scanDocuments(SSDeviceScanSettings settings) {
		int error = 0;
		SSDeviceError ret = null;
		
		//for debug
		log.addLog ("", "Method : Begin", 2);
		
		releaseStaleSession();
		if (getScanStatus().getStatus() == 4100 
			|| getScanStatus().getStatus() == 4097 
			|| getScanStatus().getStatus() == 4098) {
			log.addLog ("", "err : "+ "SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
			log.addLog ("", "Method : End", 2);
			ret = new SSDeviceError(40963);
		} else if (getScanStatus().getStatus() ==  40961) {
			log.addLog ("", "err : "+ "SSDEVICEERR_SCANNING_ERR", 1);
			log.addLog ("", "Method : End", 2);
			ret = new SSDeviceError(40965);
		} else if (!scanSessionActive) {
			log.addLog ("", "err : "+ "SSDEVICEERR_SEQUENCE_ERR", 1);
			log.addLog ("", "Method : End", 2);
			ret = new SSDeviceError(40964);
		}
		// an ix100 cannot scan while its status is 40964
		else if (getProductID() != null 
							&& getProductID().contains("ix100")
							&& getScanStatus().getStatus() == 40964) {
			log.addLog ("", "err : "+ "SSDEVICEERR_SCANNING_ERR", 1);
			log.addLog ("", "Method : End", 2);
			ret = new SSDeviceError(40965);
		} else if (null != session) {		
			// Scanning is allowed only from status 4099 or 40962. Any other status returns 40964.
			if (getScanStatus().getStatus() ==  4099
				|| getScanStatus().getStatus() == 40962) {
				// After the first successful scan in a session, later scans pass isPreview=true.
				// The file format and save folder from the first scan are then kept, and null
				// settings keep everything.
				if(settingsApplied) {
					session.cancelRead();
					if (null != settings) {
						error = applyScanSettings(settings, true);
						if (error != 0) {
							// for debug
							log.addLog ("", "setScanSnapSettings Error : "+error,  1);
							log.addLog ("", "Method : End", 2);
							
							return (new SSDeviceError(error));
						}
					}

					ScanSnapSettings scanSnapSettings = ScanSnapSettings.getInstance();
					
					if((error = checkScanSettings(scanSnapSettings)) != 0) {	
						// for debug
						log.addLog ("", "checkScanSetting Error : "+error,  1);
						log.addLog ("", "Method : End", 2);
						
						ret = new SSDeviceError(error);
					} else {
						// The save path is copied before the scan thread gets it.
						String savePath = new String(scanSnapSettings.getFileSavePath());
						
						if(session.doStartScanThread(scanSnapSettings, savePath)) {
							
							log.addLog ("", "Method : End", 2);
							ret = new SSDeviceError(0);
						} else {
							log.addLog ("", "err : "+ "SSDEVICEERR_UNKNOWERR", 1);
							log.addLog ("", "Method : End", 2);
							ret = new SSDeviceError(65535);
						}
					}
				} else {
					// This first-scan path applies the file format and save folder too. Null
					// settings here return 40962.
					if(0 != (error = applyScanSettings(settings, false))) {
						// for debug
						log.addLog ("", "setScanSnapSettings Error : " + error,  1);
						log.addLog ("", "Method : End", 2);
						
						ret = new SSDeviceError(error);
					} else {
						
						ScanSnapSettings scanSnapSettings = ScanSnapSettings.getInstance();
						if((error = checkScanSettings(scanSnapSettings)) != 0) {
							
							log.addLog ("", "Method : End", 2);
							ret = new SSDeviceError(error);
						} else {
							String savePath = new String (scanSnapSettings.getFileSavePath());
							
							if(session.startScan(scanSnapSettings, savePath)) {
								// This is set only after startScan succeeds, so a failed first
								// scan is retried on the first-scan path.
								settingsApplied = true;
								
								
								log.addLog ("", "Method : End", 2);
								ret = new SSDeviceError(0);
							} else {
								
								log.addLog ("", "Method : End", 2);
								ret = new SSDeviceError(65535);
							}
						}
					}
				}
			} else {
				log.addLog ("", "Method : End", 2);
				ret = new SSDeviceError(40964);
			}
		} else {
			log.addLog ("", "Method : End", 2);
			ret = new SSDeviceError(40964);
		}
		
		return (ret);
	}

	/**
	 * <h5>Class and method information</h5>
	 * {@link #removeMultifeedDetectedPage()}
	 * <p>Removes the page on which a multi-feed was detected.</p>
	 * <h5>Call timing explanation:</h5>
	 * <p>The scan status must be 40962 in order to call this method.</p>
	 */
	public synchronized SSDeviceError removeMultifeedDetectedPage() {
		SSDeviceError ret = null;
		// for debug
		log.addLog ("", "Method : Begin", 2);
		
		if (getScanStatus().getStatus() == 4100 
			|| getScanStatus().getStatus() == 4097 
			|| getScanStatus().getStatus() == 4098) {
			log.addLog ("", "err : "+ "SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
			log.addLog ("", "Method : End", 2);
			
			ret = new SSDeviceError(40963);
		} else if (getScanStatus().getStatus() !=  40962) {
			log.addLog ("", "err : "+ "SSDEVICEERR_SEQUENCE_ERR", 1);
			log.addLog ("", "Method : End", 2);
			
			ret = new SSDeviceError(40964);
		} else {
			releaseStaleSession();
			if (null != session) {
				int error = session.discardMultiFeedPages();
				
				
				log.addLog ("", "Method : End", 2);
				ret = new SSDeviceError(error);
			} else {
				
				log.addLog ("", "Method : End", 2);
				ret = new SSDeviceError(0);
			}
		}

		return (ret);
	}
	
	/**
	 * <h5>Class and method information</h5>
	 * {@link #cancelScan()} <p>Cancels the running scan.</p>
	 * <h5>Call timing explanation:</h5>
	 * <p>The device must be connected and its scan status must be 40961.</p>
	 * <h5>Parameter explanation:</h5>
	 * <p><code>errInfo</code> - If the IOStatus() returns the <code>SSDEVICEERR_SEQUENCE_ERR</code> error,
	 * then the device scan status is wrong.</p>
	 */
	public synchronized SSDeviceError cancelScan() {
		SSDeviceError ret;
		// for debug
		log.addLog ("", "Method : Begin", 2);
		
		releaseStaleSession();
		if (getScanStatus().getStatus() == 4097 
				|| getScanStatus().getStatus() == 4098) {
			
			log.addLog ("", "err : "+ "SSDEVICEERR_DEVICE_NOT_CONNECTED", 1);
			log.addLog ("", "Method : End", 2);
			ret = new SSDeviceError(40963);
		} else if (getScanStatus().getStatus() !=  40961) {
			log.addLog ("", "err : "+ "SSDEVICEERR_SEQUENCE_ERR", 1);
			log.addLog ("", "Method : End", 2);
			
			ret = new SSDeviceError(40964);
		} else {
			if(null != session) {
				// A held scanner outside dual-scan mode is rejected with 40964. Otherwise the
				// cancel is signalled through the session's cancelled flag.
				if (session.isScannerAcquired() && session.dualScanFlag == false) {
					log.addLog ("", "err : "+ "SSDEVICEERR_SEQUENCE_ERR", 1);
					log.addLog ("", "Method : End", 2);
					
					return new SSDeviceError(40964);
				}
				session.cancelled = true;
			}
			log.addLog ("", "Method : End", 2);
			ret = new SSDeviceError(0);
		}

		return (ret);
	}
	
	/**
	 * The session is kept only if its host is the same scanner as this device's host. After this,
	 * session is either null or matches.
	 */
	private void releaseStaleSession() {
		if (session != null) {
			if (!session.getHostInfo().isScanSnapSame(hostInfo)) {
				session = null;
			}
		}
	}
	
	boolean isExistingDirectory(String folderPath)
    {
        boolean ret = false;
        
        // A path counts only if external storage is mounted, the path is non-empty, and it exists
        // as something other than a regular file.
        if (((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))                
                && (null != folderPath)
                && (false == folderPath.equals(""))))
        {
            File file = new File (folderPath);
            
            if (file.exists() && !file.isFile()) {
                ret = true;
            }
        }
        return ret;
    }
	
	 void applyDefaultScanSettings() {
        ScanSnapSettings settings =  ScanSnapSettings.getInstance();

        if (null != settings) {
        	// ix100 defaults differ only in face-to-read (1 instead of 3) and multi-feed (off
        	// instead of on).
        	if (getProductID() != null 
					&& getProductID().contains("ix100")) {
        	    settings.setFileNameType(0);   
        	    settings.setFileNameMain("");
        	    settings.setQuality(0);
        	    settings.setColorMode(0);
        	    settings.setBinaryDensity(6);
        	    settings.setContinuousScan(true);
        	    settings.setDelWhitePage(true);
        	    settings.setBleedThroughReduction(false);
        	    settings.setFaceToRead(1);
        	    settings.setPaperSize(0);
        	    settings.setMultiFeed(false);
        	    settings.setFileCompression(3);
        	    settings.setScanFileType(2);
        	    // The default save path is empty, and isExistingDirectory rejects an empty path. A
        	    // scan that never sets a save folder fails with 40966.
        	    settings.setFileSavePath("");
        	    settings.setFixedScanRect(false);
        	    settings.setAutoRotation(true);
			} else {
				settings.setFileNameType(0);   
				settings.setFileNameMain("");
				settings.setQuality(0);
				settings.setColorMode(0);
				settings.setBinaryDensity(6);
				settings.setContinuousScan(true);
				settings.setDelWhitePage(true);
				settings.setBleedThroughReduction(false);
				settings.setFaceToRead(3);
				settings.setPaperSize(0);
				settings.setMultiFeed(true);
				settings.setFileCompression(3);
				settings.setScanFileType(2);
				settings.setFileSavePath("");
				settings.setFixedScanRect(false);
				settings.setAutoRotation(true);	 
        	}       	
        }
    }

	
    /**
     * Every field uses -9999 to mean "leave unchanged". Any unlisted value returns 40962 at once.
     * Null settings also return 40962.
     */
    int applyScanSettings(SSDeviceScanSettings settings, boolean isPreview) {
    	int ret = 40962;
    	ScanSnapSettings s = ScanSnapSettings.getInstance();

    	if (null != settings) {
	    	int ps = settings.getPaperSize();

	    	// -9999 leaves a setting unchanged
	    	switch (ps) {
			case -9999: {
				break;
			}

			// The public paper size index maps to the internal code, e.g. 3 becomes 164 and 8
			// becomes 1.
			case 0: {
				ps = 0;
				break;
			}

			case 1: {
				ps = 3;
				break;
			}

			case 2: {
				ps = 4;
				break;
			}

			case 3: {
				ps = 164;
				break;
			}

			case 4: {
				ps = 165;
				break;
			}

			case 5: {
				ps = 166;
				break;
			}

			case 6: {
				ps = 181;
				break;
			}

			case 7: {
				ps = 182;
				break;
			}

			case 8: {
				ps = 1;
				break;
			}

			case 9: {
				ps = 2;
				break;
			}

			default: {
				return ret;
			}
			}
	    	
	    	if (ps != -9999) {		    		
	    		s.setPaperSize(ps);
	    	}
	    	
	    	if (!isPreview) {
	    		int fs = settings.getFileFormat();
	    	
	    		// File format 1 is stored as scan file type 2, and 0 is stored as 0.
	    		if (fs == 1) {
	    			fs = 2;
	    		} else if (fs == 0) {
	    			fs = 0;
	    		} else if (fs != -9999) 
	    			return ret;
	    				    
	    		if (fs != -9999)	
	    			s.setScanFileType(fs);
	    	}
	    	
	    	int cm = settings.getColorMode();

	    	switch (cm) {
			case -9999: {
				break;
			}

			case 0: {
				cm = 0;
				break;
			}

			case 1: {
				cm = 1;
				break;
			}

			case 2: {
				cm = 2;
				break;
			}

			case 3: {
				cm = 3;
				break;
			}

			default: {
				return ret;
			}
			}

	    	if (cm != -9999)	
	    		s.setColorMode(cm);
	    	
	    	int bn = settings.getBrightness();

	    	// Brightness -5..5 becomes binary density 1..11 (value + 6), e.g. 0 becomes 6, the
	    	// default density.
	    	switch (bn) {
			case -9999: {
				break;
			}

			case -5: {
				bn = 1;
				break;
			}

			case -4: {
				bn = 2;
				break;
			}

			case -3: {
				bn = 3;
				break;
			}

			case -2: {
				bn = 4;
				break;
			}

			case -1: {
				bn = 5;
				break;
			}

			case 0: {
				bn = 6;
				break;
			}

			case 1: {
				bn = 7;
				break;
			}

			case 2: {
				bn = 8;
				break;
			}

			case 3: {
				bn = 9;
				break;
			}

			case 4: {
				bn = 10;
				break;
			}

			case 5: {
				bn = 11;
				break;
			}

			default: {
				return ret;
			}
			}

	    	if (bn != -9999)	
	    		s.setBinaryDensity(bn);
	    	
	    	int iq = settings.getImageQuality();

	    	switch (iq) {
			case -9999: {
				break;
			}

			case 0: {
				iq = 0;
				break;
			}

			case 1: {
				iq = 1;
				break;
			}

			case 2: {
				iq = 2;
				break;
			}

			case 3: {
				iq = 3;
				break;
			}

			default: {
				return ret;
			}
			}

	    	if (iq != -9999)	
	    		s.setQuality(iq);
	    	
	    	int c = settings.getCompression();

	    	switch (c) {
			case -9999: {
				break;
			}

			case 1: {
				c = 1;
				break;
			}

			case 2: {
				c = 2;
				break;
			}

			case 3: {
				c = 3;
				break;
			}

			case 4: {
				c = 4;
				break;
			}

			case 5: {
				c = 5;
				break;
			}

			default: {
				return ret;
			}
			}

	    	if (c != -9999)	
	    		s.setFileCompression(c);
	    	
	    	int ss = settings.getScanningSide();

	    	// Scanning side 0 becomes face-to-read 1 and 1 becomes 3, the same values as the ix100
	    	// and other defaults.
	    	if (ss == 0) {
	    		ss = 1;
    		} else if (ss == 1) {
	    		ss = 3;
    		} else if (ss != -9999) 
	    		return ret;

	    	// the scanning side of an ix100 is not changed
	    	if (ss != -9999 &&
		   getProductID() != null && !getProductID().contains("ix100")
		   )	
	    		s.setFaceToRead(ss);
	   			    	
	    	int bp = settings.getBlankRemove();

	    	if (bp == 0) {	    	    		
	    	    	s.setDelWhitePage(false);
	    	} else if (bp == 1) {
	    	    	s.setDelWhitePage(true);
	    	} else if (bp != -9999)
	    		return ret;
	    	
	    	int bt = settings.getBleedThrough();
	    	if (bt == 1) 
	    		s.setBleedThroughReduction(true);
	    	else if (bt == 0) 
	    		s.setBleedThroughReduction(false);
	    	else if (bt != -9999) 
	    		return ret;
	    	
	    	int isMultiFeed = settings.getMultiFeed();
	    	
	    	if (isMultiFeed == 0) {
	    		s.setMultiFeed(false);
	    	} else if (isMultiFeed == 1) {
	    		// Multi-feed on is accepted but ignored for an ix100 or an unknown product. Off is
	    		// always written.
	    		if (getProductID() != null 
		    			&& !getProductID().contains("ix100")) {
		    		s.setMultiFeed(true);
		    	}
	    	} else if (isMultiFeed != -9999)
	    		return ret;	    	
	    	
	    	// The save folder is taken only outside preview. A null folder keeps the current path.
	    	if (!isPreview) {
				if (settings.getSaveFolderPath() != null)
					s.setFileSavePath(new String(settings.getSaveFolderPath()));
			}
	    		    	    
	    	ret = 0;    		    	    	  	
    	}    	

    	return (ret);
    } 
    
    private int checkScanSettings(ScanSnapSettings settings) {
		int ret = 0;
		
    	String folderPath = settings.getFileSavePath();
    	
    	// The folder check comes first, so a missing folder gives 40966 even when the format and
    	// color are also invalid.
    	if(null == folderPath || false == isExistingDirectory(folderPath)) {
    		ret = 40966;
    	} else {
    		// file type 0 cannot be combined with color mode 3
    		if (settings.getScanFileType() == 0 
    				&& settings.getColorMode()== 3)  {
				ret = 40962;
    		}
    	} 
    	
    	return ret;
    }
    
    boolean isScanSessionActive() {
    	return scanSessionActive;
    }

}
