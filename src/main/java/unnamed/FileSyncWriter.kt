/*
 * Writes a value into the scope's file and syncs it to storage, refusing once the scope is closed.
 */
package unnamed

import java.io.File
import java.io.FileOutputStream

public class FileSyncWriter internal constructor(file: File) : FileScope(file) {
    public suspend fun writeAndSync(text: Any?) {
        if (closed.get()) error("This scope has already been closed.")

        // Opening this stream truncates any existing file content.
        FileOutputStream(file).use { s ->
            TextSerializer.writeValue(text, UncloseableOutputStream(s))
            // Flush the written bytes to the storage device before closing.
            s.fd.sync()
        }
    }
}
