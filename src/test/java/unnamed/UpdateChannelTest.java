/*
 * Drives MainActivity's update channel against a local HTTPS server on the loopback address, port
 * 443, which serves the same random 200,000-byte body for any path under /downloads/. setUp hashes
 * that body and uses the test keystore as both key and trust source for the server and for the
 * default HttpsURLConnection factory. It then starts the activity and takes the UpdateManager
 * behind the channel. The server sends 1000 bytes, counts down started and, if a test has set
 * gate, waits on it before sending the rest, so cancel and clear can act mid-download. Each
 * channel call is made through Answer, whose error, values, count and await expose the replies.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import online.qridify.twces.MainActivity;

import static online.qridify.twces.MainActivity.UPDATE_CHANNEL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update channel against a local HTTPS server for updates.example (see src/test/resources/hosts). */
@RunWith(RobolectricTestRunner.class)
public class UpdateChannelTest {
    /**
     * Only the scheme and the /downloads/ prefix matter to the server; the http variant used in
     * badRequestsAreRefused is derived from this string.
     */
    private static final String URL = "https://updates.example/downloads/QRDIFY-1.2.3-45.apk";
    /**
     * setUp fills this from Random(1), so the body and its hash are identical on every run.
     */
    private final byte[] apk = new byte[200_000];
    /**
     * Counted down once the first 1000 bytes are flushed, so a test knows the app is mid-download
     * before it calls cancel or clear.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    /**
     * Marked volatile because the test thread sets it while the server's handler thread reads it;
     * when null, the body is sent without a pause.
     */
    private volatile CountDownLatch gate;
    private HttpsServer server;
    private MainActivity activity;
    private UpdateManager updater;
    private String sha256;

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(apk);
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte give the 64-character form that download sends as
        // sha256.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(apk)) {
            hex.append(String.format("%02x", b));
        }
        sha256 = hex.toString();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The same PKCS12 file supplies the server's key and the trust anchors, so the client
        // accepts the server's certificate.
        try (InputStream in = new FileInputStream("src/test/resources/updates.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // This sets the default for every HttpsURLConnection in the JVM, so the activity's
        // downloads trust the local server too.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Port 443 is the default for https, which is why URL carries no port.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/downloads/", exchange -> {
            // The declared length is the full body, so a client that stops early sees a short read
            // rather than a complete file.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk, 0, 1000);
                out.flush();
                started.countDown();
                // gate is read only after started is counted down, so a test must set it before it
                // calls download.
                if (gate != null) {
                    gate.await(10, TimeUnit.SECONDS);
                }
                // If the app has closed the connection, this write throws and the catch ends the
                // exchange quietly.
                out.write(apk, 1000, apk.length - 1000);
            } catch (Exception e) {
                // the app hung up
            }
        });
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the channel's target object out of the activity's handler map, so tests can
        // inspect its file and flags directly.
        updater = (UpdateManager) activity.handlers.get(UPDATE_CHANNEL).target;
        // Gives the cache directory 100,000 blocks in each count; badRequestsAreRefused later
        // shrinks this to 100 to provoke insufficient_storage.
        ShadowStatFs.registerStats(activity.getCacheDir(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Answer download(String url, String sha) {
        // Version name 1.2.3, code 45 and the real body size are fixed, so only the url and the
        // hash vary between tests.
        return Answer.call(activity, UPDATE_CHANNEL, "download", Map.of("url", url, "version_name", "1.2.3",
                "version_code", 45, "size_bytes", apk.length, "sha256", sha));
    }

    @Test
    public void getInfoReportsTheInstalledApp() {
        Map<?, ?> info = (Map<?, ?>) Answer.call(activity, UPDATE_CHANNEL, "getInfo", null).value();

        assertEquals("online.qridify.twces", info.get("package_name"));
        assertEquals("1.0.0", info.get("version_name"));
        assertEquals(1L, info.get("version_code"));
        // 35 is the SDK level Robolectric runs this test at.
        assertEquals(35, info.get("sdk_int"));
    }

    @Test
    public void downloadKeepsAVerifiedReadOnlyCopyUntilCleared() throws Exception {
        Answer progress = new Answer();
        updater.progress.sink = progress;
        Answer answer = download(URL, sha256);
        // Blocks for the download's reply before the file and flags are checked.
        answer.await(1);

        assertEquals(1, answer.values.size());
        assertArrayEquals(apk, Files.readAllBytes(updater.file.toPath()));
        // The saved APK lacks owner write permission, so it is kept read-only after verification.
        assertFalse(Files.getPosixFilePermissions(updater.file.toPath()).contains(PosixFilePermission.OWNER_WRITE));
        assertFalse(updater.downloading);
        // The first progress value is above 0 and the last is at most 1, as fractions of the whole
        // size.
        assertTrue((double) progress.values.get(0) > 0 && (double) progress.value() <= 1);
        Answer.call(activity, UPDATE_CHANNEL, "clear", null);
        assertFalse(updater.file.exists());
        assertNull(updater.downloadedUpdate);
    }

    @Test
    public void installOpensTheInstallerForTheApk() throws Exception {
        download(URL, sha256).await(1);
        ShadowActivity shadow = shadowOf(activity);

        Answer install = Answer.call(activity, UPDATE_CHANNEL, "install", null);
        // Without permission to install packages, install first opens the settings screen for
        // unknown sources.
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        // Permission is granted before the settings result arrives, so even RESULT_CANCELED lets
        // the install go on; the permission decides, not the result code.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent installer = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        // The installer gets a content URI with read permission granted, rather than a file path,
        // and the provider behind it serves the exact APK bytes.
        assertEquals(Uri.parse("content://online.qridify.twces.apk/update.apk"), installer.getData());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream served = activity.getContentResolver().openInputStream(installer.getData())) {
            assertArrayEquals(apk, served.readAllBytes());
        }
        // No reply is sent until the installer activity returns.
        assertEquals(0, install.count);
        shadow.receiveResult(installer, Activity.RESULT_OK, null);
        assertEquals(true, install.value());
        assertNull(updater.pendingInstallResult);
    }

    @Test
    public void installIsRefusedWhenTheSettingsScreenDidNotAllowIt() throws Exception {
        download(URL, sha256).await(1);
        Answer install = Answer.call(activity, UPDATE_CHANNEL, "install", null);
        // Here permission stays denied, so returning from settings ends in a refusal.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals("install_not_allowed", install.error);
        assertNull(updater.pendingInstallResult);
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
        // Replacing every occurrence of the first hex digit with a different digit yields a hash
        // that cannot match the body.
        Answer mismatch = download(URL, sha256.replace(sha256.charAt(0), sha256.charAt(0) == 'a' ? 'b' : 'a'));
        mismatch.await(1);
        assertEquals("invalid_update", mismatch.error);
        assertFalse(updater.file.exists());

        // A plain http URL is refused at once, without any download.
        assertEquals("invalid_update", download(URL.replace("https:", "http:"), sha256).error);
        // install with nothing downloaded fails, since the mismatched download left no file.
        assertEquals("invalid_update", Answer.call(activity, UPDATE_CHANNEL, "install", null).error);

        // 100 blocks cannot hold the 200,000-byte body, so the free-space check refuses the
        // download.
        ShadowStatFs.registerStats(activity.getCacheDir(), 100, 100, 100);
        assertEquals("insufficient_storage", download(URL, sha256).error);
        // An unknown method gets the not-implemented reply.
        assertTrue(Answer.call(activity, UPDATE_CHANNEL, "verify", null).notImplemented);
    }

    @Test
    public void cancelEndsTheDownloadAndLeavesNoFile() throws Exception {
        // Setting gate makes the server pause after 1000 bytes until it is released.
        gate = new CountDownLatch(1);
        Answer answer = download(URL, sha256);
        assertTrue(started.await(10, TimeUnit.SECONDS));

        Answer.call(activity, UPDATE_CHANNEL, "cancel", null);
        // Releasing the server after cancel lets its handler finish, while the app has already
        // abandoned the stream.
        gate.countDown();
        answer.await(1);

        assertEquals("download_failed", answer.error);
        assertFalse(updater.file.exists());
        assertFalse(updater.downloading);
    }

    @Test
    public void clearDuringADownloadLeavesIt() throws Exception {
        gate = new CountDownLatch(1);
        Answer answer = download(URL, sha256);
        assertTrue(started.await(10, TimeUnit.SECONDS));

        // clear still sends a reply while a download is running.
        assertEquals(1, Answer.call(activity, UPDATE_CHANNEL, "clear", null).values.size());
        // Once cleared, a second download started during the first is refused.
        assertEquals("invalid_update", download(URL, sha256).error);
        gate.countDown();
        answer.await(1);

        assertEquals(1, answer.values.size());
        // The first download still completes and keeps its file despite the earlier clear.
        assertTrue(updater.file.isFile());
    }
}
