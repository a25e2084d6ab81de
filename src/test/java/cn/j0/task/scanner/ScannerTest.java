package cn.j0.task.scanner;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.Switch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cn.j0.task.R;
import cn.j0.task.session.Session;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.activity.task.CreateTaskActivity;
import cn.j0.task.ui.activity.scanner.CropImageActivity;
import cn.j0.task.ui.activity.scanner.ScannerActivity;
import cn.j0.task.ui.activity.scanner.ScannerSettingActivity;
import stubscanner.StubScanner;

import static cn.j0.task.scanner.ScannerScreens.NAME;
import static cn.j0.task.scanner.ScannerScreens.connect;
import static cn.j0.task.scanner.ScannerScreens.currentPage;
import static cn.j0.task.scanner.ScannerScreens.home;
import static cn.j0.task.scanner.ScannerScreens.manager;
import static cn.j0.task.scanner.ScannerScreens.next;
import static cn.j0.task.scanner.ScannerScreens.openFromTools;
import static cn.j0.task.scanner.ScannerScreens.prepare;
import static cn.j0.task.scanner.ScannerScreens.tap;
import static cn.j0.task.scanner.ScannerScreens.title;
import static cn.j0.task.scanner.ScannerScreens.waitForBroadcast;
import static cn.j0.task.scanner.ScannerScreens.waitForEndJob;
import static cn.j0.task.testing.AppDriver.click;
import static cn.j0.task.testing.AppDriver.clickInDialog;
import static cn.j0.task.testing.AppDriver.clickMenu;
import static cn.j0.task.testing.AppDriver.clickRow;
import static cn.j0.task.testing.AppDriver.idle;
import static cn.j0.task.testing.AppDriver.lastToast;
import static cn.j0.task.testing.AppDriver.waitFor;
import static cn.j0.task.testing.AppDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The scanner screen (ScannerActivity, from the tools screen) against the stand-in scanner
 * and the paths the code checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    private StubScanner scanner;

    @After
    public void tearDown() {
        ScannerScreens.tearDown(scanner);
    }

    /** The tools screen opens the scanner screen; its device button searches and lists the scanner. */
    @Test
    public void findsScanners() throws Exception {
        scanner = prepare(null, 1);
        ScannerActivity screen = openFromTools();
        assertEquals("扫描仪未连接", title(screen));

        clickMenu(screen, R.id.action_device);
        assertEquals("设备列表", title(screen));
        waitForText(screen, NAME);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.rlytRefresh).getVisibility());
        // the search asks the stand-in (up to three times, 500 ms apart; the first answer lists it)
        assertTrue(scanner.searches >= 1);
    }

    /** Tapping the scanner connects to it and the screen says so. */
    @Test
    public void connectsToAScanner() throws Exception {
        scanner = prepare(null, 1);
        ScannerActivity screen = openFromTools();
        connect(screen);
        assertTrue(scanner.isReserved());
        assertNotNull(manager().getConnectedDevice());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnStartScan).getVisibility());
    }

    /** A connection that fails (a scanner whose password is not the default) shows the app's message. */
    @Test
    public void failedConnectionShowsTheMessage() throws Exception {
        scanner = prepare("4711", 1);
        final ScannerActivity screen = openFromTools();
        clickMenu(screen, R.id.action_device);
        waitForText(screen, NAME);
        clickRow(screen, NAME);
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return "设备连接失败,请重新连接!".equals(lastToast());
            }
        });
        assertEquals("设备列表", title(screen));
        assertFalse(scanner.isReserved());
        assertNull(manager().getConnectedDevice());
    }

    /**
     * The scan button scans both sides of each sheet into a folder of its own under
     * /J0/Task/ScanSnap/ and shows the pages; a second scan in the same connection works.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scansTwiceInOneConnection() throws Exception {
        scanner = prepare(null, 2);
        ScannerActivity screen = openFromTools();
        connect(screen);

        click(screen, R.id.btnStartScan);
        waitForScan(screen, scanner, 1, "1/4");
        assertEquals("图片详情", title(screen));
        File[] folders = scanFolders();
        assertEquals(1, folders.length);
        assertEquals(4, jpegs(folders[0]).length);
        // the first page, decoded from its file
        ImageView page = (ImageView) currentPage((ViewPager) screen.findViewById(R.id.viewPager)).findViewById(R.id.imgView);
        assertEquals(210, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());

        home(screen);
        assertEquals("扫描仪已连接", title(screen));
        scanner.setSheets(1);
        click(screen, R.id.btnStartScan);
        waitForScan(screen, scanner, 2, "1/2");
        folders = scanFolders();
        assertEquals(2, folders.length);
        assertEquals(2, jpegs(folders[1]).length);
    }

    /** A scanned page is rotated, cropped (CropImageActivity) and deleted. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotateCropAndDeleteAPage() throws Exception {
        scanner = prepare(null, 1);
        ScannerActivity screen = openFromTools();
        connect(screen);
        click(screen, R.id.btnStartScan);
        waitForScan(screen, scanner, 1, "1/2");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        File front = jpegs(scanFolders()[0])[0];
        assertEquals("210x297", size(front));

        currentPage(pager).findViewById(R.id.imgViewRotate).performClick();
        idle(100);
        assertEquals("297x210", size(front));

        currentPage(pager).findViewById(R.id.imgViewCrop).performClick();
        CropImageActivity crop = next(screen, CropImageActivity.class);
        assertEquals(front.getAbsolutePath(), crop.getIntent().getStringExtra("path"));
        click(crop, R.id.btn_done);
        assertTrue(crop.isFinishing());
        String cropped = size(front);
        assertFalse(cropped, "297x210".equals(cropped));

        currentPage(pager).findViewById(R.id.imgViewDel).performClick();
        idle(300);
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.txtPage)).getText().toString());
        assertEquals(1, pager.getAdapter().getCount());
    }

    /** On a screen smaller than the page the pager shows it at half size, yet rotating keeps the file's full size. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w100dp-h200dp")
    public void rotateOnASmallScreenKeepsTheFullSize() throws Exception {
        scanner = prepare(null, 1);
        ScannerActivity screen = openFromTools();
        connect(screen);
        click(screen, R.id.btnStartScan);
        waitForScan(screen, scanner, 1, "1/2");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        File front = jpegs(scanFolders()[0])[0];
        ImageView page = (ImageView) currentPage(pager).findViewById(R.id.imgView);
        assertEquals(105, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());

        currentPage(pager).findViewById(R.id.imgViewRotate).performClick();
        idle(100);
        assertEquals(105, ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight());
        assertEquals("297x210", size(front));
    }

    /** The scan settings are saved, shown again, and the next scan uses them (one side only). */
    @Test
    public void settingsApplyToTheNextScan() throws Exception {
        scanner = prepare(null, 2);
        ScannerActivity screen = openFromTools();
        connect(screen);
        clickMenu(screen, R.id.action_setting);
        ScannerSettingActivity settings = next(screen, ScannerSettingActivity.class);
        assertEquals("自动", ((TextView) settings.findViewById(R.id.txtColorMode)).getText().toString());
        click(settings, R.id.rlytColorMode);
        clickInDialog("彩色");
        clickInDialog("确定");
        assertEquals("彩色", ((TextView) settings.findViewById(R.id.txtColorMode)).getText().toString());
        tap(settings.findViewById(R.id.shScanningSide));
        clickMenu(settings, R.id.action_menu);
        assertTrue(settings.isFinishing());

        click(screen, R.id.btnStartScan);
        waitForScan(screen, scanner, 1, "1/2");
        assertEquals(2, jpegs(scanFolders()[0]).length);

        home(screen);
        clickMenu(screen, R.id.action_setting);
        ScannerSettingActivity again = next(screen, ScannerSettingActivity.class);
        assertEquals("彩色", ((TextView) again.findViewById(R.id.txtColorMode)).getText().toString());
        assertFalse(((Switch) again.findViewById(R.id.shScanningSide)).isChecked());
    }

    /** The scanned pages become a new task's pages, and are packed as data.json and a zip of the images. */
    @Test
    public void newTaskFromTheScanAndPacking() throws Exception {
        scanner = prepare(null, 1);
        ScannerActivity screen = openFromTools();
        connect(screen);
        click(screen, R.id.btnStartScan);
        waitForScan(screen, scanner, 1, "1/2");

        click(screen, R.id.fabNewTask);
        CreateTaskActivity create = next(screen, CreateTaskActivity.class);
        ArrayList<String> list = create.getIntent().getStringArrayListExtra("list");
        assertEquals(2, list.size());
        waitForText(create, "2张扫描图片");

        click(screen, R.id.fabUpLoad);
        final File folder = scanFolders()[0];
        final File zip = new File(folder, folder.getName() + "的扫描.imageszip");
        AppDriver.Condition packed = new AppDriver.Condition() {
            public boolean holds() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        };
        waitFor(packed);
        assertTrue(zip.isFile());
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File(folder, "data.json").toPath()), "UTF-8"));
        assertEquals(Session.getInstance().getCurrentUser().getUuid(), data.getString("uuid"));
        JSONArray files = data.getJSONArray("files");
        assertEquals(2, files.size());
        List<String> entries = zipEntries(zip);
        assertEquals(3, entries.size());
        assertTrue(entries.contains(files.getJSONObject(0).getString("src")));
        assertTrue(entries.contains(files.getJSONObject(1).getString("src")));
        assertTrue(entries.contains("data.json"));

        // packing again packs the same two pages: data.json does not become a page
        click(screen, R.id.fabUpLoad);
        waitFor(packed);
        data = JSON.parseObject(new String(Files.readAllBytes(new File(folder, "data.json").toPath()), "UTF-8"));
        assertEquals(2, data.getJSONArray("files").size());
        assertEquals(3, zipEntries(zip).size());
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /** Leaving the scanner screen lets go of the scanner. */
    @Test
    public void leavingTheScreenDisconnects() throws Exception {
        scanner = prepare(null, 1);
        ScannerActivity screen = openFromTools();
        connect(screen);
        home(screen);
        assertTrue(screen.isFinishing());
        ScannerScreens.destroy(screen);
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return manager().getConnectedDevice() == null && !scanner.isReserved();
            }
        });
        assertEquals(1, scanner.releases);
    }

    /**
     * The scanner releasing itself (switched off) ends the connection: the scan button asks
     * for a connection again, and leaving the screen releases nothing.
     */
    @Test
    public void scannerReleasingItselfDisconnects() throws Exception {
        scanner = prepare(null, 1);
        ScannerActivity screen = openFromTools();
        connect(screen);
        scanner.releaseItself();
        // the screen learns it from the package's broadcast, sent once the manager has let go
        waitForBroadcast("PfuDeviceDidDisconnect", 1);
        assertNull(manager().getConnectedDevice());
        click(screen, R.id.btnStartScan);
        assertEquals("请连接设备!", lastToast());
        ScannerScreens.destroy(screen);
        assertEquals(0, scanner.releases);
    }

    /** A scan with an empty hopper brings no page; the scanner stays connected and scans once paper is in. */
    @Test
    public void scanWithNoPaper() throws Exception {
        scanner = prepare(null, 0);
        ScannerActivity screen = openFromTools();
        connect(screen);
        click(screen, R.id.btnStartScan);
        waitForEndJob(scanner, 1);
        idle(300);
        assertEquals("扫描仪已连接", title(screen));
        assertEquals(0, scanFolders()[0].list().length);

        scanner.setSheets(1);
        click(screen, R.id.btnStartScan);
        waitForScan(screen, scanner, 2, "1/2");
    }

    /** Waits for the scan's pages to show and for the scan session to end (END JOB sent, data link closed). */
    static void waitForScan(final ScannerActivity screen, StubScanner scanner, int scans, final String page) {
        TextView txtPage = (TextView) screen.findViewById(R.id.txtPage);
        long end = System.currentTimeMillis() + 10000;
        while (!(page.equals(txtPage.getText().toString())
                && screen.findViewById(R.id.imgViewScan).getVisibility() == View.GONE && scanner.endJobs >= scans)) {
            assertTrue("shows page " + txtPage.getText() + ", wanted " + page + "; END JOBs " + scanner.endJobs
                    + "; sheets left " + scanner.getSheets(), System.currentTimeMillis() < end);
            idle(50);
        }
        waitForEndJob(scanner, scans);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlytInfoImage).getVisibility());
    }

    /** The scans' folders, oldest first. */
    static File[] scanFolders() {
        File root = new File(Environment.getExternalStorageDirectory(), "J0/Task/ScanSnap");
        File[] folders = root.listFiles();
        assertNotNull(folders);
        Arrays.sort(folders);
        return folders;
    }

    /** The folder's pages in the order they were scanned (their names are the time, then _001, _002...). */
    static File[] jpegs(File folder) {
        File[] pages = folder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".jpg");
            }
        });
        Arrays.sort(pages);
        return pages;
    }

    /** The image's width x height as decoded from the file. */
    private static String size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outWidth + "x" + options.outHeight;
    }

    private static List<String> zipEntries(File zip) throws Exception {
        List<String> names = new ArrayList<String>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                names.add(entry.getName());
            }
        } finally {
            in.close();
        }
        return names;
    }
}
