/*
 * Tests downloads end to end: a file offered by a page, an image saved from the long-press popup,
 * a page saved from the toolbox, and the download list's pause, resume, open and delete.
 * FileDownloader's service is left unbound, so tasks never run. Instead, report() calls the
 * browser's own FileDownloadListener by reflection with the event a real download would fire. Each
 * step is checked in the single DownloadFile row in LitePal and in the first row of the list. The
 * row's status is seen as -1 after confirming, 0 pending, 1 running, 3 after pressing Pause, 2
 * completed and 4 failed.
 */
package com.calvalio.fastbrowser;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.fastbrowser.models.DownloadFile;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import static com.calvalio.fastbrowser.BookmarkHistoryTest.menu;
import static com.calvalio.fastbrowser.BookmarkHistoryTest.visit;
import static com.calvalio.fastbrowser.BookmarkHistoryTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads from a page, the image menu or the toolbox, and the download list. */
@Config(shadows = ArchivingWebView.class)
public class DownloadTest extends AppTestBase {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted up front so the confirm and save paths go ahead without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric would bind FileDownloader to a null binder; unbound, tasks wait and the
        // tests call the listener as the library would.
        shadowOf(app).declareComponentUnbindable(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class));
        shadowOf(app).declareComponentUnbindable(
                new ComponentName(app, FileDownloadService.SharedMainProcessService.class));
        // AndPermission checks on an AsyncTask; run it at once so its answer is on the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void pageDownloadFollowsTheListenerThroughPauseAndResumeAndOpens() throws Exception {
        MainActivity b = openBrowser();
        WebView wv = visit(b, "https://files.example.com/", "Files");
        String url = "https://files.example.com/get?id=7";
        // Starts a download as the page's DownloadListener would; the file name comes from the
        // Content-Disposition header and the size from the content length, 2048 bytes.
        shadowOf(wv).getDownloadListener().onDownloadStart(url, "agent",
                "attachment; filename=\"report.pdf\"", "application/pdf", 2048);
        idle();
        // The confirm dialog is a DialogFragment tagged dl_confirm; its view shows the parsed name
        // and the size, 2048 / 1024 = 2.00KB.
        View dialog = ((DialogFragment) b.getSupportFragmentManager().findFragmentByTag("dl_confirm")).getView();
        assertEquals("report.pdf", text(dialog, R.id.dl_file_name));
        assertEquals("2.00KB", text(dialog, R.id.dl_file_size));
        click(dialog, R.id.confirm);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        // Confirming saves the row at -1 before any listener event arrives.
        assertEquals(-1, stored().getStatus());
        // A task built from the same URL and save path must carry the row's task id, so it can
        // stand for the browser's task in the reports.
        BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(path("report.pdf"));
        assertEquals(task.getId(), stored().getTaskId());

        // Each report moves the row: pending sets 0, progress sets 1.
        report(b, "pending", task, 0, 2048);
        assertEquals(0, stored().getStatus());
        // Entry 2 of the bottom menu opens the download list, so later reports are also checked in
        // its first row.
        menu(b, 2);
        report(b, "progress", task, 1024, 2048);
        assertEquals(1, stored().getStatus());
        // 1024 of 2048 bytes show as 1.00KB saved.
        assertEquals("1.00KB", text(item(b), R.id.saved_size));
        assertEquals("Pause", text(item(b), R.id.dl_operate_btn));

        click(item(b), R.id.dl_operate_btn);
        // Pressing Pause sets the row to 3 at once; the listener's paused event then turns the
        // button into Resume.
        assertEquals(3, stored().getStatus());
        report(b, "paused", task, 1024, 2048);
        assertEquals("Resume", text(item(b), R.id.dl_operate_btn));
        click(item(b), R.id.dl_operate_btn);
        // Resume puts the row back to 1.
        assertEquals(1, stored().getStatus());

        // completed takes only the task, so report passes a one-element argument array.
        report(b, "completed", task);
        assertEquals(2, stored().getStatus());
        assertEquals("Open", text(item(b), R.id.dl_operate_btn));
        // Open hands the file to another app through an intent with the file's MIME type.
        click(item(b), R.id.dl_operate_btn);
        Intent open = shadowOf(b).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        // Android 7+ ends an app (target SDK 29) that hands a file:// URI to another app.
        assertEquals("content", open.getData().getScheme());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION,
                open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void savedImageOfUnknownSizeShowsTheSizeTheListenerLearnsAndFails() throws Exception {
        MainActivity b = openBrowser();
        WebView wv = visit(b, "https://img.example.com/", "Images");
        String url = "https://img.example.com/cat.jpg?w=2";
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        // A down event over the image comes first, as a finger would give before a long press.
        wv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // WebView hands long presses to its engine, which calls the app's listener.
        shadowOf(wv).getOnLongClickListener().onLongClick(wv);
        idle();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                R.id.popup_save_img);
        // Saving from the popup starts the download without a confirm dialog.
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        DownloadFile row = stored();
        // Name and type come from the URL path with the query dropped, so cat.jpg?w=2 gives
        // cat.jpg and jpg; the size is 0 because none is known yet.
        assertEquals("cat.jpg", row.getFileName());
        assertEquals("jpg", row.getFileType());
        assertEquals(0, row.getFileSize());

        menu(b, 2);
        BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(path("cat.jpg"));
        report(b, "progress", task, 512, 2048);
        // A progress report carries the total, so the list learns it: 512 bytes show as 512B, and
        // 2048 shows as 2.00KB.
        assertEquals("512B", text(item(b), R.id.saved_size));
        assertEquals("2.00KB", text(item(b), R.id.file_size));
        report(b, "error", task, new IOException("reset"));
        // An error event sets 4 and the button reads Failed.
        assertEquals(4, stored().getStatus());
        assertEquals("Failed", text(item(b), R.id.dl_operate_btn));
    }

    @Test
    public void savedPageIsListedAndOpensInTheTab() throws Exception {
        MainActivity b = openBrowser();
        visit(b, "https://news.example.com/a", "Top/News");
        // Toolbox entry 1 saves the page as an mht file straight away, with no listener events
        // involved.
        menu(b, 8, 1);
        assertEquals("Page saved to Downloads", ShadowToast.getTextOfLatestToast());
        DownloadFile row = stored();
        // The title Top/News becomes Top_News.mht: the slash is replaced and .mht is added.
        assertEquals("Top_News.mht", row.getFileName());
        assertEquals("mht", row.getFileType());
        // A saved page is stored as already completed (2), with the size of the file written to
        // Downloads.
        assertEquals(2, row.getStatus());
        assertEquals(new File(path("Top_News.mht")).length(), row.getFileSize());

        menu(b, 2);
        assertEquals("Top_News.mht", text(item(b), R.id.file_name));
        click(item(b), R.id.dl_operate_btn);
        // Opening an mht entry closes the download list and loads the file into the tab instead of
        // starting another app.
        assertNull(b.getSupportFragmentManager().findFragmentByTag("download_fragment"));
        assertEquals("file:///" + path("Top_News.mht"), shadowOf(webView(b)).getLastLoadedUrl());
    }

    @Test
    public void deleteCheckedDownloadTogetherWithItsFile() throws Exception {
        // The file and its completed row exist before the browser opens, so the list shows them at
        // once.
        File file = new File(path("old.txt"));
        write(file);
        DownloadFile row = new DownloadFile();
        row.setFileName("old.txt");
        row.setMimeType("text/plain");
        row.setStatus(2);
        row.setTaskId(5);
        row.save();
        MainActivity b = openBrowser();
        menu(b, 2);
        // A long press enters selection mode, where the row's checkbox can be ticked.
        item(b).performLongClick();
        idle();
        click(item(b), R.id.dl_item_checkbox);
        View list = b.getSupportFragmentManager().findFragmentByTag("download_fragment").getView();
        // Ticking one row gives the list the title 1 selected.
        assertEquals("1 selected", text(list, R.id.common_toolbar_title));
        click(list, R.id.dl_clear);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the confirm dialog's list is ticked, so the delete also removes the file from
        // disk.
        confirm.getListView().performItemClick(null, 0, 0);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertEquals(0, LitePal.findAll(DownloadFile.class).size());
        // With no rows left the list shows its empty layout.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_item_layout).getVisibility());
    }

    @Test
    public void aGrantAfterTheConfirmDialogIsGoneStartsNothing() throws Exception {
        MainActivity b = openBrowser();
        WebView wv = visit(b, "https://files.example.com/", "Files");
        shadowOf(wv).getDownloadListener().onDownloadStart("https://files.example.com/a.pdf", "agent",
                "attachment; filename=\"a.pdf\"", "application/pdf", 10);
        idle();
        DialogFragment dialog = (DialogFragment) b.getSupportFragmentManager().findFragmentByTag("dl_confirm");
        // The click asks for storage permission; since the grant answer is posted to the looper,
        // dismissing first means it arrives with the dialog already gone.
        dialog.getView().findViewById(R.id.confirm).performClick();
        dialog.dismiss();
        b.getSupportFragmentManager().executePendingTransactions();
        idle();
        // No row may be saved for a dialog that was dismissed.
        assertEquals(0, LitePal.findAll(DownloadFile.class).size());
        // AndPermission logs a grant callback that throws and calls the denial one instead.
        assertTrue(ShadowLog.getLogsForTag("AndPermission").isEmpty());
    }

    /** A download that starts while the empty list is open shows; back ends selection mode. */
    @Test
    public void newDownloadInTheOpenEmptyListThenBackAndAnUntickedClearKeepsTheFile() throws Exception {
        MainActivity b = openBrowser();
        menu(b, 2);
        // A download started from the tab while the list is open must appear without reopening the
        // list.
        tab(b).downloadFile("a.txt", "https://files.example.com/a.txt", "text/plain", 5);
        idle();
        View list = b.getSupportFragmentManager().findFragmentByTag("download_fragment").getView();
        assertEquals("a.txt", text(item(b), R.id.file_name));
        // The clear button shows once there is something to clear.
        assertEquals(View.VISIBLE, list.findViewById(R.id.dl_clear).getVisibility());
        item(b).performLongClick();
        idle();
        click(item(b), R.id.dl_item_checkbox);
        b.onBackPressed();
        idle();
        // The title going back to Downloads shows selection mode ended without closing the list.
        assertEquals("Downloads", text(list, R.id.common_toolbar_title));

        File file = new File(path("a.txt"));
        write(file);
        click(list, R.id.dl_clear);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getListView().performItemClick(null, 0, 0);
        // Ticking item 0 and then cancelling deletes nothing, and the tick does not carry into the
        // next dialog.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The second clear is confirmed with item 0 unticked, which removes the row but keeps the
        // file on disk.
        click(list, R.id.dl_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, LitePal.findAll(DownloadFile.class).size());
        assertTrue(file.exists());
    }

    private static String path(String name) {
        // Builds the path inside the public Downloads folder under external storage, where the
        // tests expect the browser to save files.
        return Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DOWNLOADS + File.separator + name;
    }

    static void write(File file) {
        // Creates the Downloads folder if needed; IOException is rethrown unchecked so callers
        // need no throws clause for it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("saved".getBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The only download row stored. */
    private static DownloadFile stored() {
        List<DownloadFile> rows = LitePal.findAll(DownloadFile.class);
        // Fails unless there is exactly one row, so a second row made by mistake is caught here.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /** The first row of the download list. */
    private static View item(MainActivity b) {
        RecyclerView rv = b.getSupportFragmentManager().findFragmentByTag("download_fragment")
                .getView().findViewById(R.id.dl_list);
        // The list must be laid out with at least one row, or there is no view holder at position
        // 0.
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Calls the browser's download listener as FileDownloader would. */
    private static void report(MainActivity b, String event, Object... args) throws Exception {
        FileDownloadListener listener = b.getDownloadListener();
        // The listener's callbacks are protected, so they are found by name among the methods
        // declared on the listener's own class and opened with setAccessible; an event name not
        // declared there matches nothing.
        for (Method m : listener.getClass().getDeclaredMethods()) {
            if (m.getName().equals(event)) {
                m.setAccessible(true);
                // args must fit the callback: task, bytes so far and total for pending, progress
                // and paused; task and a Throwable for error; task alone for completed.
                m.invoke(listener, args);
            }
        }
        // idle() lets any UI updates the listener posts run before the caller checks.
        idle();
    }
}
