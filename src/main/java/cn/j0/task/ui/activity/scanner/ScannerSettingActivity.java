/*
 * Shows and edits the scanner settings: page size, color mode, brightness, image quality, and
 * three on/off switches for blank removal, compression and scanning side. Seven int fields hold
 * the working values. initSettings loads them from ScannerSettingSession when a saved setting
 * exists, otherwise keeps the field defaults, then writes them into the labels and switches.
 * Tapping one of the four rows opens a single-choice dialog built from a label-to-code map, and
 * the choice updates both the field and its label; switch changes update their fields in
 * onCheckedChanged. Nothing is stored until the menu item is pressed, which saves all seven
 * values, fires a "ScannerSettingSuccess" event and leaves the screen.
 */
package cn.j0.task.ui.activity.scanner;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.session.ScannerSettingSession;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.widgets.MaterialRippleLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rey.material.widget.Switch;

import java.util.HashMap;

@ContentView(R.layout.activity_scanner_setting)
public class ScannerSettingActivity extends BaseActivity implements
		Switch.OnCheckedChangeListener {

	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;
	@ViewInject(R.id.rlytPageSize)
	private RelativeLayout rlytPageSize;
	@ViewInject(R.id.rlytColorMode)
	private RelativeLayout rlytColorMode;
	@ViewInject(R.id.rlytBrightness)
	private RelativeLayout rlytBrightness;
	@ViewInject(R.id.rlytImageQuality)
	private RelativeLayout rlytImageQuality;
	@ViewInject(R.id.txtPageSize)
	private TextView txtPageSize;
	@ViewInject(R.id.txtColorMode)
	private TextView txtColorMode;
	@ViewInject(R.id.txtBrightness)
	private TextView txtBrightness;
	@ViewInject(R.id.txtImageQuality)
	private TextView txtImageQuality;
	@ViewInject(R.id.shBlankRemove)
	private Switch shBlankRemove;
	@ViewInject(R.id.shCompression)
	private Switch shCompression;
	@ViewInject(R.id.shScanningSide)
	private Switch shScanningSide;

	/**
	 * Option codes are the values kept in the fields and saved. They are not contiguous (page
	 * sizes skip 1, 2 and 8), so they cannot serve as positions in the choice dialogs.
	 */
	public final static int PAPER_SIZE_OPTION_AUTO = 0;
	public final static int PAPER_SIZE_OPTION_A4 = 3;
	public final static int PAPER_SIZE_OPTION_A5 = 4;
	public final static int PAPER_SIZE_OPTION_A6 = 5;
	public final static int PAPER_SIZE_OPTION_B5 = 6;
	public final static int PAPER_SIZE_OPTION_B6 = 7;
	public final static int PAPER_SIZE_OPTION_BUSINESSCARD = 9;

	public final static int COLOR_MODE_OPTION_AUTO = 0;
	public final static int COLOR_MODE_OPTION_COLOR = 1;
	public final static int COLOR_MODE_OPTION_GRAY = 2;

	public final static int IMAGE_QUALITY_OPTION_AUTO = 0;

	public final static int IMAGE_QUALITY_OPTION_NORMAL = 1;
	public final static int IMAGE_QUALITY_OPTION_FINE = 2;
	public final static int IMAGE_QUALITY_OPTION_SUPERFINE = 3;

	public final static int BRIGHTNESS_OPTION_AUTO = 0;
	/**
	 * The low brightness code is negative while middle and high are positive, so code order does
	 * not follow dialog order.
	 */
	public final static int BRIGHTNESS_OPTION_PRIMARY = -2;
	public final static int BRIGHTNESS_OPTION_MIDDLE = 1;
	public final static int BRIGHTNESS_OPTION_HIGT = 2;

	public final static int BLANK_REMOVE_OPTION_OFF = 0;
	public final static int BLANK_REMOVE_OPTION_ON = 1;

	public final static int COMPRESSION_OPTION_OFF = 3;
	public final static int COMPRESSION_OPTION_ON = 4;

	public final static int SCANNING_SIDE_OPTION_ONESURFACE = 0;
	public final static int SCANNING_SIDE_OPTION_BOTHSURFACES = 1;

	/**
	 * Identify which row opened the current dialog; kept in clickFlag so the one shared dialog
	 * callback knows which field to update.
	 */
	public final int FLAG_CLICK_PAGESIZE = 1;
	public final int FLAG_CLICK_COLORMODE = 2;
	public final int FLAG_CLICK_BRIGHTNESS = 3;
	public final int FLAG_CLICK_IMAGE_QUALITY = 4;

	/**
	 * Working values, edited on screen and saved only from the menu. These initial values apply
	 * when the session has no saved setting: auto for the four choices, blank removal on,
	 * compression off and scanning side both.
	 */
	private int pageSize = 0;
	private int colorMode = 0;
	private int imageQuality = 0;
	private int brightness = 0;
	private int blankRemove = 1;
	private int compression = 3;
	private int scanningSide = 1;

	private ScannerSettingSession settingSession;

	private int clickFlag;

	/**
	 * Label-to-code map for the dialog currently open; rebuilt on each row tap and read again by
	 * the dialog callback when an item is picked.
	 */
	private HashMap<String, Integer> map;

	@Override
	protected void preOnCreate() {
		// initSettings reads settingSession, so it must be assigned before postOnCreate runs.
		settingSession = ScannerSettingSession.getInstance();
	}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		setAppSupportActionBar(toolbar, R.string.scan_setting);
		initSettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_one_text, menu);
		// Reuses a one-text menu layout and relabels its first item.
		MenuItem item = menu.getItem(0);
		item.setTitle(R.string.finish);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case (R.id.action_menu):
			// Saving happens only here, so leaving the screen any other way keeps the session
			// unchanged. Argument order follows saveScannerSetting: scanningSide comes before
			// blankRemove and compression.
			settingSession.saveScannerSetting(pageSize, colorMode, imageQuality,
					brightness, scanningSide, blankRemove, compression);
			// Notifies whatever is registered under this key on the application's getKvo() object,
			// before the screen is left.
			BaseApplication.getInstance().getKvo()
					.fire("ScannerSettingSuccess");
			backtoActivity();
			break;
		}
		// Every item, including the handled action_menu, is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private void initSettings() {
		// Without a saved setting, the field defaults are shown as they are.
		if (settingSession.hasScannerSetting()) {
			pageSize = settingSession.getPageSize();
			colorMode = settingSession.getColorMode();
			imageQuality = settingSession.getImageQuality();
			brightness = settingSession.getBrightness();
			blankRemove = settingSession.getBlankRemove();
			compression = settingSession.getCompression();
			scanningSide = settingSession.getScanningSide();
		}

		setPageSize();
		setColorMode();
		setBrightness();
		setImageQuality();

		// Checked states follow the codes: blank removal is checked at 1, compression at 4,
		// scanning side at 1; any other value shows unchecked.
		if (blankRemove == 1) {
			shBlankRemove.setChecked(true);
		} else {
			shBlankRemove.setChecked(false);
		}
		if (compression == 4) {
			shCompression.setChecked(true);
		} else {
			shCompression.setChecked(false);
		}
		if (scanningSide == 1) {
			shScanningSide.setChecked(true);
		} else {
			shScanningSide.setChecked(false);
		}
		// Listeners are attached only after the initial states are set, so restoring them does not
		// pass through onCheckedChanged.
		shBlankRemove.setOnCheckedChangeListener(this);
		shCompression.setOnCheckedChangeListener(this);
		shScanningSide.setOnCheckedChangeListener(this);

		setItemBackground(rlytPageSize, rlytColorMode, rlytBrightness,
				rlytImageQuality);
	}

	private void setPageSize() {
		// A code not listed here leaves the label with whatever text it already had; the same
		// holds for the three methods below.
		if (pageSize == PAPER_SIZE_OPTION_AUTO)
			txtPageSize.setText(R.string.auto);
		else if (pageSize == PAPER_SIZE_OPTION_BUSINESSCARD)
			txtPageSize.setText(R.string.card);
		else if (pageSize == PAPER_SIZE_OPTION_B6)
			txtPageSize.setText("B6");
		else if (pageSize == PAPER_SIZE_OPTION_B5)
			txtPageSize.setText("B5");
		else if (pageSize == PAPER_SIZE_OPTION_A6)
			txtPageSize.setText("A6");
		else if (pageSize == PAPER_SIZE_OPTION_A5)
			txtPageSize.setText("A5");
		else if (pageSize == PAPER_SIZE_OPTION_A4)
			txtPageSize.setText("A4");
	}

	private void setColorMode() {
		if (colorMode == COLOR_MODE_OPTION_AUTO)
			txtColorMode.setText(R.string.auto);
		else if (colorMode == COLOR_MODE_OPTION_COLOR)
			txtColorMode.setText(R.string.color_model_colour);
		else if (colorMode == COLOR_MODE_OPTION_GRAY)
			txtColorMode.setText(R.string.color_model_black_and_white);
	}

	private void setBrightness() {
		if (brightness == BRIGHTNESS_OPTION_AUTO)
			txtBrightness.setText(R.string.auto);
		else if (brightness == BRIGHTNESS_OPTION_PRIMARY)
			txtBrightness.setText(R.string.low);
		else if (brightness == BRIGHTNESS_OPTION_MIDDLE)
			txtBrightness.setText(R.string.middle);
		else if (brightness == BRIGHTNESS_OPTION_HIGT)
			txtBrightness.setText(R.string.high);
	}

	private void setImageQuality() {
		if (imageQuality == IMAGE_QUALITY_OPTION_AUTO)
			txtImageQuality.setText(R.string.auto);
		else if (imageQuality == IMAGE_QUALITY_OPTION_NORMAL)
			txtImageQuality.setText(R.string.normal);
		else if (imageQuality == IMAGE_QUALITY_OPTION_FINE)
			txtImageQuality.setText(R.string.high);
		else if (imageQuality == IMAGE_QUALITY_OPTION_SUPERFINE)
			txtImageQuality.setText(R.string.very_high);
	}

	private void setItemBackground(ViewGroup... views) {
		for (ViewGroup view : views) {
			// Wraps each row in a ripple drawn over its content at 0.2 alpha in opaque gray.
			MaterialRippleLayout.on(view).rippleOverlay(true).rippleAlpha(0.2f)
					.rippleColor(0xFF585858).rippleHover(true).create();
		}
	}

	@OnClick({ R.id.rlytPageSize, R.id.rlytColorMode, R.id.rlytBrightness,
			R.id.rlytImageQuality })
	public void onViewClick(View v) {
		String title = null;
		int selected = -1;
		String[] items = null;
		// One map is reused across taps. Clearing it matters because labels repeat between
		// settings: the high label maps to a brightness code in one dialog and an image-quality
		// code in another, and a leftover entry would give the wrong code.
		if (map == null) {
			map = new HashMap<String, Integer>();
		} else {
			if (!map.isEmpty()) {
				map.clear();
			}
		}
		switch (v.getId()) {
		case R.id.rlytPageSize:
			title = getString(R.string.paper_size);
			// clickFlag records the row for the dialog callback, which runs after this method has
			// returned.
			clickFlag = FLAG_CLICK_PAGESIZE;
			selected = pageSize;
			map.put(getString(R.string.auto), PAPER_SIZE_OPTION_AUTO);
			map.put(getString(R.string.card),
					PAPER_SIZE_OPTION_BUSINESSCARD);
			map.put("A4", PAPER_SIZE_OPTION_A4);
			map.put("A5", PAPER_SIZE_OPTION_A5);
			map.put("A6", PAPER_SIZE_OPTION_A6);
			map.put("B5", PAPER_SIZE_OPTION_B5);
			map.put("B6", PAPER_SIZE_OPTION_B6);
			// items fixes the order shown in the dialog; the map ties each label back to its code,
			// since codes are not positions.
			items = new String[] { getString(R.string.auto),
					getString(R.string.card), "A4", "A5", "A6", "B5", "B6" };
			break;
		case R.id.rlytColorMode:
			title = getString(R.string.color_model);
			clickFlag = FLAG_CLICK_COLORMODE;
			selected = colorMode;
			map.put(getString(R.string.auto), COLOR_MODE_OPTION_AUTO);
			map.put(getString(R.string.color_model_colour),
					COLOR_MODE_OPTION_COLOR);
			map.put(getString(R.string.color_model_black_and_white),
					COLOR_MODE_OPTION_GRAY);
			items = new String[] { getString(R.string.auto),
					getString(R.string.color_model_colour),
					getString(R.string.color_model_black_and_white) };
			break;
		case R.id.rlytBrightness:
			title = getString(R.string.scan_brightness);
			clickFlag = FLAG_CLICK_BRIGHTNESS;
			selected = brightness;
			map.put(getString(R.string.auto), BRIGHTNESS_OPTION_AUTO);
			map.put(getString(R.string.low),
					BRIGHTNESS_OPTION_PRIMARY);
			map.put(getString(R.string.middle),
					BRIGHTNESS_OPTION_MIDDLE);
			map.put(getString(R.string.high),
					BRIGHTNESS_OPTION_HIGT);
			items = new String[] { getString(R.string.auto),
					getString(R.string.low), getString(R.string.middle),
					getString(R.string.high) };
			break;
		case R.id.rlytImageQuality:
			title = getString(R.string.picture_quality);
			clickFlag = FLAG_CLICK_IMAGE_QUALITY;
			selected = imageQuality;
			map.put(getString(R.string.auto), IMAGE_QUALITY_OPTION_AUTO);
			map.put(getString(R.string.normal),
					IMAGE_QUALITY_OPTION_NORMAL);
			map.put(getString(R.string.high),
					IMAGE_QUALITY_OPTION_FINE);
			map.put(getString(R.string.very_high),
					IMAGE_QUALITY_OPTION_SUPERFINE);
			items = new String[] { getString(R.string.auto),
					getString(R.string.normal), getString(R.string.high),
					getString(R.string.very_high) };
			break;
		}

		// Find the label of the current value, then its position in the list
		String txt = "";
		// map.get returns an Integer, unboxed for the comparison. Worked example: pageSize 5 finds
		// the key "A6", and the next loop finds "A6" at position 4 of items, so the dialog opens
		// with A6 marked. If no key holds the current code, txt stays empty and position 0, auto,
		// is marked.
		for (String str : map.keySet()) {
			if (map.get(str) == selected) {
				txt = str;
				break;
			}
		}

		int selectedIndex = 0;
		for (int i = 0; i < items.length; i++) {
			if (txt.equals(items[i])) {
				selectedIndex = i;
				break;
			}
		}

		// The same builder serves all four rows; only title, items, selectedIndex and the map
		// prepared above differ.
		new MaterialDialog.Builder(this).title(title)
				.items(items)
				.itemsCallbackSingleChoice(selectedIndex,
						new MaterialDialog.ListCallbackSingleChoice() {

							@Override
							public boolean onSelection(MaterialDialog dialog,
									View itemView, int which, CharSequence text) {
								// text is the picked label; the map turns it back into its code,
								// and clickFlag decides which field and label receive it. The
								// label is set from text directly rather than through setPageSize
								// and the other label methods.
								int selected = map.get(text);
								if (clickFlag == FLAG_CLICK_PAGESIZE) {
									pageSize = selected;
									txtPageSize.setText(text);
								} else if (clickFlag == FLAG_CLICK_COLORMODE) {
									colorMode = selected;
									txtColorMode.setText(text);
								} else if (clickFlag == FLAG_CLICK_BRIGHTNESS) {
									brightness = selected;
									txtBrightness.setText(text);
								} else if (clickFlag == FLAG_CLICK_IMAGE_QUALITY) {
									imageQuality = selected;
									txtImageQuality.setText(text);
								}
								// Returning true accepts the selection.
								return true;
							}
						}).positiveText(R.string.sure).show();
	}

	@Override
	public void onCheckedChanged(Switch view, boolean checked) {
		// Each switch writes its on or off code into its field; the change stays in memory until
		// the menu item saves it.
		switch (view.getId()) {
		case R.id.shBlankRemove:
			if (checked) {
				blankRemove = BLANK_REMOVE_OPTION_ON;
			} else {
				blankRemove = BLANK_REMOVE_OPTION_OFF;
			}
			break;
		case R.id.shCompression:
			if (checked) {
				compression = COMPRESSION_OPTION_ON;
			} else {
				compression = COMPRESSION_OPTION_OFF;
			}
			break;
		case R.id.shScanningSide:
			if (checked) {
				scanningSide = SCANNING_SIDE_OPTION_BOTHSURFACES;
			} else {
				scanningSide = SCANNING_SIDE_OPTION_ONESURFACE;
			}
			break;
		}
	}
}
