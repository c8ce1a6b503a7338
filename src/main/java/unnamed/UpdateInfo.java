/*
 * Immutable record of an update, set once in the constructor; DownloadResultTask matches the
 * manager's downloaded update by identity, not by comparing these fields.
 */
package unnamed;

/** An app update that passed the download checks. */
public final class UpdateInfo {
    public final String url;
    public final String versionName;
    public final long versionCode;
    public final long size;
    public final String checksum;

    public UpdateInfo(String url, String versionName, long versionCode, long size, String checksum) {
        this.url = url;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.size = size;
        this.checksum = checksum;
    }
}
