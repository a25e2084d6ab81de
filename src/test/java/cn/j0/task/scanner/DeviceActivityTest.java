package cn.j0.task.scanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belnonex.pfu.mobile.device.PFUSSDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.activity.scanner.DeviceActivity;
import stubscanner.StubScanner;

import static cn.j0.task.scanner.ScannerScreens.NAME;
import static cn.j0.task.scanner.ScannerScreens.manager;
import static cn.j0.task.scanner.ScannerScreens.prepare;
import static cn.j0.task.scanner.ScannerScreens.waitForBroadcast;
import static cn.j0.task.testing.AppDriver.clickRow;
import static cn.j0.task.testing.AppDriver.waitFor;
import static cn.j0.task.testing.AppDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * DeviceActivity, the device list of its own (nothing in the app opens it; it is started
 * directly): connecting, and a scanner that needs a password asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    private StubScanner scanner;

    @After
    public void tearDown() {
        ScannerScreens.tearDown(scanner);
    }

    private static DeviceActivity open() {
        DeviceActivity screen = ScannerScreens.start(DeviceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class));
        waitForText(screen, NAME);
        return screen;
    }

    /** The search lists the scanner; tapping it connects and the screen closes. */
    @Test
    public void tapConnectsAndCloses() throws Exception {
        scanner = prepare(null, 1);
        final DeviceActivity screen = open();
        clickRow(screen, NAME);
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return screen.isFinishing();
            }
        });
        assertTrue(scanner.isReserved());
        assertNotNull(manager().getConnectedDevice());
    }

    /**
     * A scanner with a password: the default one is rejected and the password is asked
     * for; a wrong one is rejected again (the dialog stays), the right one connects.
     */
    @Test
    public void wrongPasswordThenTheRightOne() throws Exception {
        scanner = prepare("4711", 1);
        final DeviceActivity screen = open();
        clickRow(screen, NAME);
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, scanner.reserves);
        assertNull(manager().getConnectedDevice());

        answer(dialog, "1234");
        // the second rejection reaches the screen as the package's second PfuDeviceFailToConnect
        waitForBroadcast("PfuDeviceFailToConnect", 2);
        PFUSSDevice device = (PFUSSDevice) manager().getDeviceList().get(0);
        assertEquals(2, scanner.reserves);
        assertEquals(4097, device.getScanStatus().getStatus());
        assertFalse(scanner.isReserved());
        assertFalse(screen.isFinishing());
        assertTrue(dialog.isShowing());
        assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());

        answer(dialog, "4711");
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return screen.isFinishing();
            }
        });
        assertTrue(scanner.isReserved());
        assertEquals("4711", ((PFUSSDevice) manager().getConnectedDevice()).getPassword());
    }

    /** Types the password into the dialog and presses its OK button. */
    private static void answer(AlertDialog dialog, String password) {
        EditText input = findEdit(dialog.getWindow().getDecorView());
        assertNotNull("the dialog has no input", input);
        input.setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
