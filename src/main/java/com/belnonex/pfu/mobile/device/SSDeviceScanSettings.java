/*
 * Holds one set of scanner options as integer codes plus a save folder path, with each value unset
 * until its setter is called. Every int field starts at INVALID_VALUE and the path starts at null,
 * so a getter returning either means the option was never assigned. Setters store whatever they
 * receive without checking it against the constants, so callers must pass a code from the matching
 * group. The accessors are independent of each other and can be called in any order.
 */
package com.belnonex.pfu.mobile.device;

public class SSDeviceScanSettings {
	/**
	 * Sentinel for an unassigned option; -9999 lies outside every code range below (-5 to 9), so
	 * it cannot be mistaken for a real choice.
	 */
	public static final int INVALID_VALUE = -9999;
	public static final int IMAGE_QUALITY_OPTION_AUTO = 0;
	public static final int IMAGE_QUALITY_OPTION_NORMAL = 1;
	public static final int IMAGE_QUALITY_OPTION_FINE = 2;
	public static final int IMAGE_QUALITY_OPTION_SUPERFINE = 3;
	public static final int COLOR_MODE_OPTION_AUTO = 0;
	public static final int COLOR_MODE_OPTION_COLOR = 1;
	public static final int COLOR_MODE_OPTION_GRAY = 2;
	public static final int COLOR_MODE_OPTION_BW = 3;
	/**
	 * On/off flags use 1 for on and 0 for off, the same pairing as the multi-feed and
	 * blank-removal flags further down.
	 */
	public static final int BLEED_THROUGH_OPTION_ON = 1;
	public static final int BLEED_THROUGH_OPTION_OFF = 0;
	public static final int SCANNING_SIDE_OPTION_ONESURFACE = 0;
	public static final int SCANNING_SIDE_OPTION_BOTHSURFACES = 1;
	/**
	 * Paper size codes run from 0 (auto) to 9 with no gaps, so a value outside 0..9 other than
	 * INVALID_VALUE matches no defined size.
	 */
	public static final int PAPER_SIZE_OPTION_AUTO = 0;
	public static final int PAPER_SIZE_OPTION_LETTER = 1;
	public static final int PAPER_SIZE_OPTION_LEGAL = 2;
	public static final int PAPER_SIZE_OPTION_A4 = 3;
	public static final int PAPER_SIZE_OPTION_A5 = 4;
	public static final int PAPER_SIZE_OPTION_A6 = 5;
	public static final int PAPER_SIZE_OPTION_B5 = 6;
	public static final int PAPER_SIZE_OPTION_B6 = 7;
	public static final int PAPER_SIZE_OPTION_CARD = 8;
	public static final int PAPER_SIZE_OPTION_BUSINESSCARD = 9;
	public static final int MULTI_FEED_OPTION_ON = 1;
	public static final int MULTI_FEED_OPTION_OFF = 0;
	/**
	 * Compression codes start at 1; unlike the other groups there is no 0 code, so 0 matches no
	 * defined level.
	 */
	public static final int COMPRESSION_OPTION_LEVEL1 = 1;
	public static final int COMPRESSION_OPTION_LEVEL2 = 2;
	public static final int COMPRESSION_OPTION_LEVEL3 = 3;
	public static final int COMPRESSION_OPTION_LEVEL4 = 4;
	public static final int COMPRESSION_OPTION_LEVEL5 = 5;
	public static final int BLANK_REMOVE_OPTION_ON = 1;
	public static final int BLANK_REMOVE_OPTION_OFF = 0;
	public static final int FILE_FORMAT_OPTION_JPEG = 0;
	public static final int FILE_FORMAT_OPTION_PDF = 1;
	/**
	 * Brightness level n maps to the value n minus 6, centred on LEVEL6 at 0; for example, LEVEL9
	 * is 3 and LEVEL1 is -5.
	 */
	public static final int BRIGHTNESS_OPTION_LEVEL1 = -5;
	public static final int BRIGHTNESS_OPTION_LEVEL2 = -4;
	public static final int BRIGHTNESS_OPTION_LEVEL3 = -3;
	public static final int BRIGHTNESS_OPTION_LEVEL4 = -2;
	public static final int BRIGHTNESS_OPTION_LEVEL5 = -1;
	public static final int BRIGHTNESS_OPTION_LEVEL6 = 0;
	public static final int BRIGHTNESS_OPTION_LEVEL7 = 1;
	public static final int BRIGHTNESS_OPTION_LEVEL8 = 2;
	public static final int BRIGHTNESS_OPTION_LEVEL9 = 3;
	public static final int BRIGHTNESS_OPTION_LEVEL10 = 4;
	public static final int BRIGHTNESS_OPTION_LEVEL11 = 5;

	private int imageQuality = INVALID_VALUE;
	private int colorMode = INVALID_VALUE;
	private int bleedThrough = INVALID_VALUE;
	private int scanningSide = INVALID_VALUE;
	private int paperSize = INVALID_VALUE;
	private int multiFeed = INVALID_VALUE;
	private int compression = INVALID_VALUE;
	private int blankRemove = INVALID_VALUE;
	private int fileFormat = INVALID_VALUE;
	/**
	 * The only non-integer option, so its unset marker is null rather than INVALID_VALUE.
	 */
	private String saveFolderPath = null;
	private int brightness = INVALID_VALUE;

	public int getImageQuality() {
		return imageQuality;
	}

	public void setImageQuality(int imageQuality) {
		this.imageQuality = imageQuality;
	}

	public int getColorMode() {
		return colorMode;
	}

	public void setColorMode(int colorMode) {
		this.colorMode = colorMode;
	}

	public int getBleedThrough() {
		return bleedThrough;
	}

	public void setBleedThrough(int bleedThrough) {
		this.bleedThrough = bleedThrough;
	}

	public int getScanningSide() {
		return scanningSide;
	}

	public void setScanningSide(int scanningSide) {
		this.scanningSide = scanningSide;
	}

	public int getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(int paperSize) {
		this.paperSize = paperSize;
	}

	public int getMultiFeed() {
		return multiFeed;
	}

	public void setMultiFeed(int multiFeed) {
		this.multiFeed = multiFeed;
	}

	public int getCompression() {
		return compression;
	}

	public void setCompression(int compression) {
		this.compression = compression;
	}

	public int getBlankRemove() {
		return blankRemove;
	}

	public void setBlankRemove(int blankRemove) {
		this.blankRemove = blankRemove;
	}

	public int getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(int fileFormat) {
		this.fileFormat = fileFormat;
	}

	/**
	 * Passing null returns the path to its unset state.
	 */
	public void setSaveFolderPath(String saveFolderPath) {
		this.saveFolderPath = saveFolderPath;
	}

	public String getSaveFolderPath() {
		return saveFolderPath;
	}

	/**
	 * Because brightness codes include 0 and negatives, a 0 here means LEVEL6, not unset; only
	 * INVALID_VALUE marks the option as unassigned.
	 */
	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public int getBrightness() {
		return brightness;
	}
}
