/*
 * Tests SdkManager.downApp end to end on Robolectric's DownloadManager: the request it enqueues,
 * the progress dialog, the install intent on success, cancelling, the refusal of a second
 * download, and the toast shown without a dialog.
 */
package com.ly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ly.core.utils.DownloadManagerUtil;
import com.ly.example.MainActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class DownAppTest extends SdkTest {
    private final MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowDownloadManager downloads = shadowOf(game.getSystemService(DownloadManager.class));

    private ProgressDialog startDownload(boolean showDialog) {
        // Robolectric numbers downloads from 0, a real DownloadManager from 1; SdkManager keeps 0 for none.
        DownloadManager dm = game.getSystemService(DownloadManager.class);
        // Enqueuing and removing a throwaway request uses up id 0, so the download under test gets
        // id 1.
        dm.remove(dm.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/"))));
        assertTrue(SdkManager.getInstance().downApp(game, "Game", "A new game", "com.ly.game",
                "http://localhost/game.apk", showDialog, true));
        ShadowLooper.idleMainLooper();
        // A dialog exists only when showDialog is set, so callers without one get null.
        return showDialog ? (ProgressDialog) ShadowDialog.getLatestDialog() : null;
    }

    /**
     * Sets the shadow row for id 1 to the given status with a 200-byte total, then advances the
     * clock 500 ms, one poll interval, so one poll runs.
     */
    private void pollAfter(int status, long bytesSoFar) {
        DownloadManager.Request request = downloads.getRequest(1);
        shadowOf(request).setStatus(status);
        shadowOf(request).setTotalSize(200);
        shadowOf(request).setBytesSoFar(bytesSoFar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void downloadShowsProgressAndInstallsAt100() {
        ProgressDialog dialog = startDownload(true);
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(1);
        String apk = DownloadManagerUtil.getApkDownPath(game) + "com.ly.game.apk";
        assertEquals("Game", shadowOf(request).getTitle().toString());
        assertEquals("A new game", shadowOf(request).getDescription().toString());
        assertEquals(Uri.fromFile(new File(apk)), shadowOf(request).getDestination());
        assertTrue(dialog.isShowing());
        // While the first download is active a second downApp call is refused with false.
        assertFalse(SdkManager.getInstance().downApp(game, "Game", "", "com.ly.game", "http://localhost/game.apk", true, true));

        pollAfter(DownloadManager.STATUS_RUNNING, 50);
        // 50 * 100 / 200 = 25, which the dialog shows.
        assertEquals(25, dialog.getProgress());
        pollAfter(DownloadManager.STATUS_SUCCESSFUL, 200);
        // On success the dialog closes and a view intent for the downloaded file's URI starts,
        // with read permission granted.
        assertFalse(dialog.isShowing());
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(game.getSystemService(DownloadManager.class).getUriForDownloadedFile(1), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void cancelRemovesTheDownload() {
        startDownload(true).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button removes the download from DownloadManager.
        assertEquals(0, downloads.getRequestCount());
        // With nothing running any more, a new download is accepted.
        assertTrue(SdkManager.getInstance().downApp(game, "Game", "", "com.ly.game", "http://localhost/game.apk", false, true));
    }

    @Test
    public void withoutDialogToastSaysItIsDownloading() {
        startDownload(false);
        // The toast is a fixed prefix followed by the app name.
        assertEquals("正在下载Game", ShadowToast.getTextOfLatestToast());
    }
}
