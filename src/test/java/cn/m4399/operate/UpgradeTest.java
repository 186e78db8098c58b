/*
 * Drives the SDK's upgrade flow against StubServer under Robolectric. A check compares the game's
 * own APK with the newest one the server offers. A download fetches it, resuming a kept partial
 * file and retrying after injected failures. Install starts a package-archive view intent, and the
 * test hashes the file that intent names. startSdk fakes the own APK by writing bytes into the
 * app's files directory and pointing sourceDir at it, then waits for the online config before any
 * test step; tearDown resets the shared server switches and destroys the SDK singleton so each
 * test starts from a fresh init.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.ui.dialog.ErrorDialog;
import cn.m4399.operate.ui.dialog.ProgressDialog;
import cn.m4399.operate.ui.dialog.UpgradeDialog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.testsupport.Env;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Two fixed pseudo-random payloads: seeds 1 and 2 make them the same on every run, and the
     * lengths (30000 and 70000 bytes) keep the old and newest APKs distinct in both size and MD5.
     */
    private static final byte[] OLD = bytes(1, 30000), NEW = bytes(2, 70000);

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        // StubServer is static and shared by every test in the class, so switches a test flipped
        // are turned off here; destroying the singleton lets the next startSdk init from scratch.
        StubServer.setAutoUpdate(false);
        StubServer.failDownloads(0);
        SingleOperateCenter.getInstance().destroy();
    }

    @Test
    public void checkFindsUpdateForOldApkAndNoneForNewest() throws Exception {
        // The server offers version 2 while the own APK holds the old bytes, so the check must
        // report a non-compulsory full-APK update, and it must not have requested
        // /openapi/check-upgrade.html over plain HTTP.
        Activity activity = startSdk(OLD);
        StubServer.setNewestApk(2, "2.0", NEW);
        UpgradeInfo info = check(activity);
        assertEquals(UpgradeInfo.APK_CHECK_NEED_UPDATE, info.getResultCode());
        assertEquals("2.0", info.getVersionName());
        assertEquals(UpgradeInfo.UPGRADE_TYPE_APK, info.getUpgradeType());
        assertFalse(info.isCompel());
        assertFalse(StubServer.reachedOverHttp("/openapi/check-upgrade.html"));

        // Only the own APK's bytes change between the two checks, so the no-update answer shows
        // the comparison follows the installed file's contents.
        ownApk(NEW);
        assertEquals(UpgradeInfo.APK_CHECK_NO_UPDATE, check(activity).getResultCode());
    }

    @Test
    public void downloadResumesKeptPartialFileAndRetrySucceedsAfterFailure() throws Exception {
        Activity activity = startSdk(OLD);
        String md5 = StubServer.setNewestApk(2, "2.0", NEW);
        // Seeds the upgrade directory with the first half of the newest APK (35000 of 70000 bytes)
        // and a .upgrade_meta file holding its MD5, as an interrupted download would leave them;
        // upgradeDir must resolve to the same place the SDK writes.
        File dir = upgradeDir(), target = new File(dir, "game.apk");
        dir.mkdirs();
        Files.write(target.toPath(), Arrays.copyOf(NEW, NEW.length / 2));
        Files.write(new File(dir, ".upgrade_meta").toPath(), md5.getBytes("UTF-8"));
        assertEquals(UpgradeInfo.APK_CHECK_NEED_UPDATE, check(activity).getResultCode());

        // One injected failure makes the first download report start then fail; the kept half must
        // survive it, as the next attempt shows.
        StubServer.failDownloads(1);
        assertEquals(Arrays.asList("start", "fail"), download(activity).events);
        Listener done = download(activity);
        assertEquals(Arrays.asList("start", "success"), done.events);
        // A first progress value above 35000 shows the retry continued from the partial file
        // instead of restarting at zero; the MD5 check then proves the joined file is whole.
        assertTrue("resumed after the kept half", done.firstProgress > NEW.length / 2);
        assertEquals(md5, md5(Files.readAllBytes(target.toPath())));
    }

    @Test
    public void installStartsPackageInstallerForDownloadedApk() throws Exception {
        Activity activity = startSdk(OLD);
        String md5 = StubServer.setNewestApk(2, "2.0", NEW);
        check(activity);
        download(activity);
        // doInstall runs after a finished check and download; the file named by the intent it
        // starts must match the server's MD5.
        SingleOperateCenter.getInstance().doInstall(activity);
        assertEquals(md5, md5(Files.readAllBytes(installed().toPath())));
    }

    @Test
    public void patchMergesWithOwnApkIntoTheNewestApk() throws Exception {
        Activity activity = startSdk(OLD);
        // Registering the old APK with the server lets it offer a patch against the own APK, so
        // the check reports UPGRADE_TYPE_PATCH.
        StubServer.addApk(OLD);
        StubServer.setNewestApk(2, "2.0", NEW);
        assertEquals(UpgradeInfo.UPGRADE_TYPE_PATCH, check(activity).getUpgradeType());
        assertEquals("success", last(download(activity).events));
        SingleOperateCenter.getInstance().doInstall(activity);
        // The installer's file must be byte-identical to NEW, which only holds if the downloaded
        // patch was merged with the own APK.
        assertTrue(Arrays.equals(NEW, Files.readAllBytes(installed().toPath())));
    }

    @Test
    public void autoUpgradeAsksThenDownloadsAndInstallsAfterRetry() throws Exception {
        // Auto-update and the newest APK are set before startSdk so the config fetched at init
        // already has them; the upgrade dialog then appears without any doCheck call.
        StubServer.setAutoUpdate(true);
        String md5 = StubServer.setNewestApk(2, "2.0", NEW);
        Activity activity = startSdk(OLD);
        UpgradeDialog asked = waitDialog(UpgradeDialog.class);
        // A non-compulsory update keeps the dialog's cancel button visible.
        assertEquals(View.VISIBLE, asked.findViewById(FtnnRes.RId("m4399_ope_upgrade_cancel")).getVisibility());

        // Manual checks are refused while the config upgrades automatically.
        UpgradeInfo[] manual = new UpgradeInfo[1];
        SingleOperateCenter.getInstance().doCheck(activity, info -> manual[0] = info);
        Env.idleFor(300);
        assertNull(manual[0]);

        // With one failure queued, confirming closes the ask dialog at once and the first download
        // attempt fails.
        StubServer.failDownloads(1);
        asked.findViewById(FtnnRes.RId("m4399_ope_upgrade_confirm")).performClick();
        assertFalse(asked.isShowing());
        // The progress dialog shows retry only once the failed attempt is reported; retrying
        // completes the download and starts the install intent.
        ProgressDialog progress = waitDialog(ProgressDialog.class);
        View retry = progress.findViewById(FtnnRes.RId("m4399_ope_progress_retry"));
        Env.waitFor("retry offered", () -> retry.getVisibility() == View.VISIBLE);
        retry.performClick();
        assertEquals(md5, md5(Files.readAllBytes(installed().toPath())));
    }

    @Test
    public void forcedAutoUpgradeHasNoCancelAndGivesUpAfterThreeRetries() throws Exception {
        StubServer.setAutoUpdate(true);
        // The trailing true marks the newest APK as compulsory, after which neither the ask dialog
        // nor any progress dialog shows cancel.
        StubServer.setNewestApk(2, "2.0", NEW, true);
        startSdk(OLD);
        UpgradeDialog asked = waitDialog(UpgradeDialog.class);
        assertEquals(View.GONE, asked.findViewById(FtnnRes.RId("m4399_ope_upgrade_cancel")).getVisibility());
        // Four failures cover the first attempt and all three retries, so every attempt fails.
        StubServer.failDownloads(4);
        asked.findViewById(FtnnRes.RId("m4399_ope_upgrade_confirm")).performClick();
        String tooMany = FtnnRes.RStringStr("m4399_ope_retry_too_many_times");
        // Each round waits for a progress dialog offering retry and checks that the too-many toast
        // has not appeared yet; after the third retry also fails, the SDK toasts that message and
        // the latest dialog is no longer showing.
        for (int i = 0; i < 3; i++) {
            ProgressDialog progress = waitDialog(ProgressDialog.class);
            assertEquals(View.GONE, progress.findViewById(FtnnRes.RId("m4399_ope_progress_cancel")).getVisibility());
            View retry = progress.findViewById(FtnnRes.RId("m4399_ope_progress_retry"));
            Env.waitFor("retry " + i, () -> retry.getVisibility() == View.VISIBLE);
            assertFalse(tooMany.equals(ShadowToast.getTextOfLatestToast()));
            retry.performClick();
        }
        Env.waitFor("too many retries", () -> tooMany.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void autoUpgradeShowsErrorWhenOwnApkIsUnreadable() throws Exception {
        StubServer.setAutoUpdate(true);
        StubServer.setNewestApk(2, "2.0", NEW);
        // null deletes the own APK file while sourceDir still points at it, so the unreadable file
        // leads to an ErrorDialog instead of the upgrade question.
        startSdk(null);
        waitDialog(ErrorDialog.class);
    }

    // ---- helpers ----

    private static class Listener implements Callbacks.OnDownloadListener {
        /**
         * Event names in call order; download() waits on this list and tests compare it exactly,
         * so a second start or fail would break them.
         */
        final List<String> events = new ArrayList<String>();
        /**
         * Byte count of the first progress callback, -1 until one arrives; volatile so a write
         * from a callback thread is visible to the test's read.
         */
        volatile long firstProgress = -1;

        @Override
        public void onDownloadProgress(long current, long total) {
            // Keeps only the first value, which for a resumed download starts past the bytes
            // already on disk.
            if (firstProgress < 0) {
                firstProgress = current;
            }
        }

        @Override
        public void onDownloadSuccess() {
            events.add("success");
        }

        @Override
        public void onDownloadFail(int code, String msg) {
            events.add("fail");
        }

        @Override
        public void onDownloadStart() {
            events.add("start");
        }
    }

    /** Starts the SDK with the game's own APK holding the given bytes (null: no such file). */
    private static Activity startSdk(byte[] apk) throws IOException {
        // A game's process has one application; here an earlier test class's may still be held.
        SingleOperateCenter.getInstance().destroy();
        Env.registerGameCenter();
        Activity activity = Env.gameActivity();
        ownApk(apk);
        Env.initSdk(activity, null);
        // Init counts as done once the ope_sdk_online_config preferences hold the online_config
        // key; later checks and the auto-upgrade dialog depend on that config.
        Env.waitFor("config", () -> activity.getSharedPreferences("ope_sdk_online_config", 0).contains("online_config"));
        return activity;
    }

    /**
     * With null the file is deleted but the path is still set, so sourceDir names a missing file.
     */
    private static void ownApk(byte[] apk) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "own.apk");
        if (apk != null) {
            Files.write(file.toPath(), apk);
        } else {
            file.delete();
        }
        // Sets sourceDir both on the application's ApplicationInfo and on the one in the shadow
        // package manager's PackageInfo, so either lookup finds the same file.
        app.getApplicationInfo().sourceDir = file.getPath();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = file.getPath();
    }

    /**
     * Picks the operateSDK folder on external storage when media is mounted, else the app cache
     * dir; the pre-seeded partial file has to land where the SDK looks.
     */
    private static File upgradeDir() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(Environment.getExternalStorageDirectory(), "operateSDK")
                : RuntimeEnvironment.getApplication().getCacheDir();
    }

    /**
     * The one-element array lets the callback lambda hand its result back; the wait ends when the
     * first result arrives.
     */
    private static UpgradeInfo check(Activity activity) {
        UpgradeInfo[] got = new UpgradeInfo[1];
        SingleOperateCenter.getInstance().doCheck(activity, info -> got[0] = info);
        Env.waitFor("check", () -> got[0] != null);
        return got[0];
    }

    /**
     * Returns once the listener has seen either outcome, so a download that never ends fails the
     * wait instead of hanging.
     */
    private static Listener download(Activity activity) {
        Listener listener = new Listener();
        SingleOperateCenter.getInstance().doDownload(activity, listener);
        Env.waitFor("download", () -> listener.events.contains("success") || listener.events.contains("fail"));
        return listener;
    }

    /** The file of the package-archive install intent the SDK starts. */
    private static File installed() {
        // Takes the next started activity and checks it is an ACTION_VIEW with the APK MIME type
        // before returning the file its data URI names.
        Intent got = Env.nextStarted("install intent");
        assertEquals(Intent.ACTION_VIEW, got.getAction());
        assertEquals("application/vnd.android.package-archive", got.getType());
        return new File(got.getData().getPath());
    }

    /**
     * Dialogs open asynchronously, so this waits until the latest dialog is of the given type and
     * showing; a dialog of another type opened afterwards would keep the wait going.
     */
    private static <T extends Dialog> T waitDialog(Class<T> type) {
        Env.waitFor(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static String last(List<String> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }

    private static byte[] bytes(int seed, int n) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    private static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Two lowercase hex digits per digest byte; x & 0xff stops negative bytes from
        // sign-extending, so byte -1 formats as ff, not ffffffff.
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
