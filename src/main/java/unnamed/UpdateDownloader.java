/*
 * Runnable with two jobs selected by mode. Modes 0 and 1 forward an error to a stream sink. Any
 * other mode downloads an update file, streaming it to disk while checking its size and SHA-256
 * hash and posting progress to the UI thread. The download shares manager.file and
 * manager.connection with UpdateManager, and a shared AtomicBoolean lets another thread cancel it
 * between reads. The outcome is always posted back on the UI thread as a DownloadResultTask, with
 * a null error on success.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;

public final class UpdateDownloader implements Runnable {
	public final int mode;
	public final Object target;
	public final Object info;
	public final Serializable cancelled;
	public final Object resultCallback;

	public UpdateDownloader(Object target, Object info, Serializable cancelled, Object resultCallback, int mode) {
		this.mode = mode;
		this.target = target;
		this.info = info;
		this.cancelled = cancelled;
		this.resultCallback = resultCallback;
	}

	@Override
	public final void run() {
		// The four fields are reused with different types per mode, so the casts below must match
		// how the constructor was called.
		switch(this.mode) {
		case 0:
		case 1:
			StreamHandler handler = (StreamHandler)this.target;
			String code = (String)this.info;
			String message = (String)this.cancelled;
			Object details = this.resultCallback;
			handler.sink.error(code, message, details);
			return;
		default:
			UpdateManager manager = (UpdateManager)this.target;
			UpdateInfo update = (UpdateInfo)this.info;
			AtomicBoolean cancelled = (AtomicBoolean)this.cancelled;
			MethodResult result = (MethodResult)this.resultCallback;
			String error;

			try {
				// Removes any earlier file first, so a stale or partial download never survives
				// into this attempt.
				manager.file.delete();
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				HttpURLConnection connection = (HttpURLConnection)new URI(update.url).toURL().openConnection();
				manager.connection = connection;
				// A redirect is not followed, so a 3xx reply fails the 200 check and ends as
				// download_failed.
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				// Asking for identity encoding keeps the received byte count comparable with
				// Content-Length and update.size.
				connection.setRequestProperty("Accept-Encoding", "identity");
				if(cancelled.get()) {
					throw new IllegalStateException("Check failed.");
				}

				if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IllegalStateException("Unexpected download response.");
				}

				// -1 means the header is absent. In that case only the running total and the final
				// total check enforce the size.
				long contentLength = connection.getHeaderFieldLong("Content-Length", -1L);
				if(contentLength != -1L && contentLength != update.size) {
					throw new IllegalArgumentException("Incorrect download size.");
				}

				InputStream input = connection.getInputStream();
				long total = 0L;

				try {
					FileOutputStream output = new FileOutputStream(manager.file);

					try {
						byte[] buffer = new byte[65536];
						long lastProgress = 0L;

						while(true) {
							if(cancelled.get()) {
								throw new IllegalStateException("Check failed.");
							}

							int read = input.read(buffer);
							if(read == -1) {
								break;
							}

							total += read;
							// Stops as soon as the total passes the expected size, rather than
							// writing an oversized file.
							if(total > update.size) {
								throw new IllegalArgumentException("Download exceeds expected size.");
							}

							output.write(buffer, 0, read);
							digest.update(buffer, 0, read);
							long now = System.currentTimeMillis();
							// Report progress at most every 250 ms.
							if(now - lastProgress >= 250L) {
								double progress = (double)total / update.size;
								manager.activity.runOnUiThread(new ProgressReporter(manager, progress));
								lastProgress = now;
							}
						}
					} catch (Throwable failure) {
						// Closes the stream, attaching any close failure to the original
						// exception, then rethrows it.
						CloseableKt.closeFinally(output, failure);
						throw failure;
					}

					output.close();
				} catch (Throwable failure) {
					CloseableKt.closeFinally(input, failure);
					throw failure;
				}

				input.close();
				if(cancelled.get()) {
					throw new IllegalStateException("Check failed.");
				}

				// A short download is reported as a checksum mismatch, so it is also treated as an
				// invalid update.
				if(total != update.size) {
					throw new IllegalArgumentException("Checksum mismatch.");
				}

				byte[] hash = digest.digest();
				// A limit of -1 means no truncation. Each hash byte is rendered by StringTransform
				// and joined with no separator before comparison.
				String checksum = ArraysKt.joinToString(hash, "", "", "", -1, "...", new StringTransform(2));
				if(!checksum.equals(update.checksum)) {
					throw new IllegalArgumentException("Checksum mismatch.");
				}

				manager.markDownloaded(update);
				if(!manager.file.setReadOnly()) {
					throw new IllegalStateException("Check failed.");
				}

				error = null;
			} catch (Exception exception) {
				// Size and checksum failures throw IllegalArgumentException and map to
				// invalid_update. Cancellation, non-200 replies and I/O errors map to
				// download_failed. The partial file is deleted in every failure case.
				error = exception instanceof IllegalArgumentException ? "invalid_update" : "download_failed";
				manager.file.delete();
			} finally {
				// The connection is always disconnected and cleared, whether the download
				// succeeded or failed.
				HttpURLConnection open = manager.connection;
				if(open != null) {
					open.disconnect();
				}

				manager.connection = null;
			}

			manager.activity.runOnUiThread(new DownloadResultTask(manager, error, cancelled, update, result));
		}
	}
}
