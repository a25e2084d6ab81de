package cn.j0.task.wrongbook;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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

    /** The visible texts under the view, one a line. */
    static String texts(View root) {
        StringBuilder out = new StringBuilder();
        find(root, out, null);
        return out.toString();
    }

    /** Clicks the view showing the text (or its first clickable parent) under root. */
    static void clickText(View root, String text) {
        View view = find(root, new StringBuilder(), text);
        assertNotNull("no view showing \"" + text + "\" in:" + texts(root), view);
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
            if (find(child, new StringBuilder(), text) != null) {
                return child;
            }
        }
        fail("no row showing \"" + text + "\" in:" + texts(list));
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

    private static View find(View view, StringBuilder out, String wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append('\n').append(text);
                if (wanted != null && text.toString().contains(wanted)) {
                    return view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), out, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
