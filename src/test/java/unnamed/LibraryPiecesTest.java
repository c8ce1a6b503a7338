/*
 * Checks small library pieces one at a time under Robolectric: a PrimitiveEntry building a working
 * AEAD from a serialized AES-GCM key, the defaults of SentinelNode, FileSyncWriter replacing a
 * file's contents until it is closed, and PlatformHelpers' notification-channel lookup and date,
 * offset and language-range conversions.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.ProtoKeySerialization.KeyMaterialType;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.proto.AesGcmKey;
import com.google.protobuf.ByteString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the key length matters to these tests, so the key bytes are left at their default.
     */
    private static ByteString aesGcmKey(int size) {
        return AesGcmKey.newBuilder().setVersion(0).setKeyValue(ByteString.copyFrom(new byte[size])).build().toByteString();
    }

    @Test
    public void primitiveEntryMakesAWorkingAead() throws Exception {
        // Registering the AEAD key types must come before the entry creates a primitive.
        AeadConfig.register();
        PrimitiveEntry entry = new PrimitiveEntry("type.googleapis.com/google.crypto.tink.AesGcmKey", Aead.class,
                KeyMaterialType.SYMMETRIC);

        Aead aead = (Aead) entry.createPrimitive(aesGcmKey(16));
        byte[] message = "hello".getBytes(StandardCharsets.UTF_8);

        assertArrayEquals(message, aead.decrypt(aead.encrypt(message, new byte[0]), new byte[0]));
        // 15 bytes is not an AES key size (valid sizes are 16, 24 and 32), so creation must fail.
        assertThrows(GeneralSecurityException.class, () -> entry.createPrimitive(aesGcmKey(15)));
    }

    @Test
    public void sentinelNodeIsAnUnhandledSimpleRoot() {
        SentinelNode node = new SentinelNode();

        assertFalse(node.isHandled());
        assertTrue(node.isSimple());
    }

    @Test
    public void writeAndSyncReplacesTheFileUntilClosed() throws Throwable {
        File file = folder.newFile();
        FileSyncWriter writer = new FileSyncWriter(file);
        // writeAndSync is a suspend function called from Java, so it takes an explicit
        // continuation; this one ignores its result because the test checks the file only after
        // close.
        Continuation<Unit> done = new Continuation<Unit>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
            }
        };

        writer.writeAndSync("first", done);
        // The file ends up holding "second" alone, so each write replaces the previous content
        // rather than appending to it.
        writer.writeAndSync("second", done);
        writer.close();

        // After close, any further write is rejected with this exact message.
        IllegalStateException closed = assertThrows(IllegalStateException.class, () -> writer.writeAndSync("third", done));
        assertEquals("This scope has already been closed.", closed.getMessage());
        assertEquals("second", Files.readString(file.toPath()));
    }

    @Test
    public void platformHelpers() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With no channel created yet, the lookup yields null.
        assertNull(PlatformHelpers.getGeolocatorChannel(manager));
        // Importance 2 is IMPORTANCE_LOW.
        manager.createNotificationChannel(new NotificationChannel("geolocator_channel_01", "Location", 2));

        assertEquals("Location", PlatformHelpers.getGeolocatorChannel(manager).getName());
        // Only the date part is kept; the time of day is dropped.
        assertEquals("2026-12-16", PlatformHelpers.formatIsoDate(LocalDateTime.of(2026, 12, 16, 8, 30)));
        assertEquals(ZoneOffset.UTC, PlatformHelpers.toUtcOffsetDateTime(Instant.EPOCH).getOffset());
        // The language tag's case is folded, so "en-US" gives the range "en-us".
        assertEquals("en-us", PlatformHelpers.toLanguageRange("en-US").getRange());
    }
}
