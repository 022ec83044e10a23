/*
 * Describes one UPI-capable app found by Services.getUpiApps: its package, label and version.
 */
package upi;

/** An installed app that handles upi://pay. */
public final class UpiApp {
    private final String packageName;
    private final String appName;
    /**
     * The long version code from the package info, so it can hold values beyond int range.
     */
    private final long appVersion;

    public UpiApp(String packageName, String appName, long appVersion) {
        this.packageName = packageName;
        this.appName = appName;
        this.appVersion = appVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public long getAppVersion() {
        return appVersion;
    }
}
