/*
 * Read-only holder of a version string and url; nothing here assigns either field.
 */
package jsz.nopi.dmbox.bean;

/**
 * The update server's version.json.
 */
public class AppUpdate {
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
