package cn.j0.task.wrongbook;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import cn.j0.task.testing.AppDriver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** What the tests of this area need beyond AppDriver: dialogs, adapter views, lists. */
final class Views {

    private Views() {
    }

    static void assertContains(String texts, String expected) {
        if (!texts.contains(expected)) {
            fail("\"" + expected + "\" not in:" + texts);
        }
    }

    static void assertLacks(String texts, String unexpected) {
        if (texts.contains(unexpected)) {
            fail("\"" + unexpected + "\" shown in:" + texts);
        }
    }

    /** The dialog shown last, failing when none is showing. */
    static Dialog shownDialog() {
        AppDriver.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        if (!dialog.isShowing()) {
            fail("the last dialog is not showing");
        }
        return dialog;
    }

    /** Clicks the view showing the text (or its first clickable parent) under root. */
    static void clickText(View root, String text) {
        View view = AppDriver.findText(root, text);
        assertNotNull("no view showing \"" + text + "\" in:" + AppDriver.texts(root), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.idle(100);
    }

    /** Clicks the item of the adapter view whose row shows the text, the way a tap does. */
    static void clickItem(AdapterView<?> list, String text) {
        View child = row(list, text);
        int position = list.getPositionForView(child);
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
        AppDriver.idle(100);
    }

    /** The laid-out row of the list that shows the text. */
    static View row(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (AppDriver.findText(child, text) != null) {
                return child;
            }
        }
        fail("no row showing \"" + text + "\" in:" + AppDriver.texts(list));
        return null;
    }

    /** Number of data rows of the list (headers and footers left out). */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static void waitForRows(final ListView list, final int count) {
        long end = System.currentTimeMillis() + 10000;
        while (rows(list) != count) {
            if (System.currentTimeMillis() > end) {
                fail("list has " + rows(list) + " rows, expected " + count);
            }
            AppDriver.idle(50);
        }
    }
}
