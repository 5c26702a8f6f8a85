/*
 * Drives cloud save through AppActivity's static bridge methods, each run on
 * CocosHelper.gameThread by call. Before each test, startAndLogin writes a local save file, then
 * inits the SDK, logs in and inits cloud save with that file's path. Each test then uploads, lists
 * or downloads and checks the outcome through toasts, AppActivity's static archive fields, script
 * text evaluated through CocosJavascriptJavaBridge and TapOpenlog entries. Because the archive
 * fields are static and shared between calls, several tests set them directly to steer a case.
 * await polls for results that arrive later, running the main looper in between.
 */
package com.taptap.sdk.cloudsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.openlog.TapOpenlog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Cloud save through AppActivity's bridge calls, each run on the game thread as the engine does. */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
    /**
     * The content of save.json; the download test expects exactly this text back, with its quotes
     * escaped, in the callback script.
     */
    private static final String SAVE = "{\"level\":3}";

    @Before
    public void startAndLogin() throws Exception {
        // The activity is set up first; the next line reads AppActivity.app for the files
        // directory.
        Robolectric.buildActivity(AppActivity.class).setup();
        File save = new File(AppActivity.app.getFilesDir(), "save.json");
        Files.write(save.toPath(), SAVE.getBytes(StandardCharsets.UTF_8));
        call(() -> AppActivity.initSdk(""));
        call(() -> AppActivity.loginSdk(""));
        call(() -> AppActivity.initCloudSdk(save.getPath()));
        // Cleared after setup, so later checks such as the empty evaluated queue in the
        // unknown-archive test see only the test's own entries.
        CocosJavascriptJavaBridge.evaluated.clear();
        TapOpenlog.logged.clear();
    }

    @After
    public void logout() throws Exception {
        // Runs after every test, including the list test that already logged out itself.
        call(() -> AppActivity.logoutSdk(""));
    }

    @Test
    public void uploadCreatesThenRefusesOlderThenUpdates() throws Exception {
        // A play time of 100.7 is stored as an extra time of 100, so the fraction is dropped.
        call(() -> AppActivity.updateCloudSdk("{\"onlineGameTime\":\"100.7\"}"));
        await(() -> ShadowToast.showedToast("上传成功") && AppActivity.archiveExtraTime == 100);
        String uuid = AppActivity.archiveUuid;
        // 50 is below the stored 100, so the upload is refused; 200 is above it and updates the
        // same archive, which is why the uuid stays the same.
        call(() -> AppActivity.updateCloudSdk("{\"onlineGameTime\":\"50\"}"));
        await(() -> ShadowToast.showedToast("无法上传，云端存档已是最新。"));
        call(() -> AppActivity.updateCloudSdk("{\"onlineGameTime\":\"200\"}"));
        await(() -> AppActivity.archiveExtraTime == 200);
        assertEquals(uuid, AppActivity.archiveUuid);
    }

    @Test
    public void listCachesTheArchiveNamedFileAndNeedsLogin() throws Exception {
        createArchive("100");
        String uuid = AppActivity.archiveUuid, fileId = AppActivity.archiveFileId;
        // The cached fields are emptied so that only the list call can fill them again.
        AppActivity.archiveUuid = AppActivity.archiveFileId = "";
        AppActivity.archiveExtraTime = 0;
        call(() -> AppActivity.listCloudSdk(""));
        await(() -> uuid.equals(AppActivity.archiveUuid));
        assertEquals(fileId, AppActivity.archiveFileId);
        assertEquals(100, AppActivity.archiveExtraTime);

        // Once logged out, the list gives the login toast and leaves no cached uuid.
        call(() -> AppActivity.logoutSdk(""));
        call(() -> AppActivity.listCloudSdk(""));
        await(() -> ShadowToast.showedToast("请先登录"));
        assertTrue(AppActivity.archiveUuid.isEmpty());
    }

    @Test
    public void downloadGivesTheArchiveTextOnlyWhenTheCloudIsNewer() throws Exception {
        // Before any upload there is nothing to download; after one at 100, a local time of 500 is
        // newer and blocks the download, while 10 is older and lets it through.
        call(() -> AppActivity.downCloudSdk("{\"onlineGameTime\":\"10\"}"));
        await(() -> ShadowToast.showedToast("云端无存档"));
        createArchive("100");
        call(() -> AppActivity.downCloudSdk("{\"onlineGameTime\":\"500\"}"));
        await(() -> ShadowToast.showedToast("无法下载，本地存档已是最新。"));
        call(() -> AppActivity.downCloudSdk("{\"onlineGameTime\":\"10\"}"));
        // poll waits up to five seconds, since the script is evaluated after the bridge call
        // returns.
        assertEquals("window.cloudDownSdkCallback(\"{\\\"level\\\":3}\")",
                CocosJavascriptJavaBridge.evaluated.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void serverErrorCodeAndMessageReachTheCaller() throws Exception {
        // An archive the server does not know: update answers 400002, so the game creates one.
        AppActivity.archiveUuid = "gone";
        call(() -> AppActivity.updateCloudSdk("{\"onlineGameTime\":\"300\"}"));
        await(() -> ShadowToast.showedToast("上传成功"));
        assertNotEquals("gone", AppActivity.archiveUuid);
        // The server's code and message reach the log as error_code and error_msg fields of the
        // entry.
        assertTrue(logged("\"error_code\":\"400002\",\"error_msg\":\"更新存档失败: 存档不存在\""));
    }

    @Test
    public void unparseableReplyIsReportedAsParseFailure() throws Exception {
        createArchive("100");
        // The archive record lives under cloudsave/<kid>/<uuid>/archive.json in the files
        // directory, keyed by the current account's token kid; truncating it to {"uuid": makes the
        // next list fail to parse.
        String kid = TapTapLogin.getCurrentTapAccount().getSdkToken().getKid();
        File record = new File(AppActivity.app.getFilesDir(),
                "cloudsave/" + kid + "/" + AppActivity.archiveUuid + "/archive.json");
        Files.write(record.toPath(), "{\"uuid\":".getBytes(StandardCharsets.UTF_8));
        call(() -> AppActivity.listCloudSdk(""));
        await(() -> logged("获取存档列表失败: 数据解析异常"));
    }

    @Test
    public void readOfUnknownArchiveIsAnError() throws Exception {
        // The fields name an archive the server lacks, with a cloud time of 100 above the local
        // 10, so the download goes on to read it and fails with 400002, giving no success toast
        // and no script.
        AppActivity.archiveUuid = "gone";
        AppActivity.archiveFileId = "gone";
        AppActivity.archiveExtraTime = 100;
        call(() -> AppActivity.downCloudSdk("{\"onlineGameTime\":\"10\"}"));
        await(() -> logged("\"error_code\":\"400002\",\"error_msg\":\"获取存档失败: 存档不存在\""));
        assertFalse(ShadowToast.showedToast("下载成功"));
        assertTrue(CocosJavascriptJavaBridge.evaluated.isEmpty());
    }

    /**
     * Waits only for a uuid to be cached, not for the upload toast.
     */
    private static void createArchive(String time) throws Exception {
        call(() -> AppActivity.updateCloudSdk("{\"onlineGameTime\":\"" + time + "\"}"));
        await(() -> !AppActivity.archiveUuid.isEmpty());
    }

    /**
     * A plain substring match against every log entry.
     */
    private static boolean logged(String text) {
        return TapOpenlog.logged.stream().anyMatch(entry -> entry.contains(text));
    }

    /** Runs a bridge call on the game thread and lets the main looper run what it posted. */
    private static Object call(Callable<Object> bridgeCall) throws Exception {
        // get blocks until the bridge call has finished on the game thread, and rethrows its
        // failure wrapped in an ExecutionException.
        Object result = CocosHelper.gameThread.submit(bridgeCall).get();
        ShadowLooper.idleMainLooper();
        return result;
    }

    /** Waits up to five seconds for the cloud-save thread, running the main looper meanwhile. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each 10 ms sleep, so an already true condition returns
        // at once; past the deadline the assertion fails with "timed out".
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }
}
