/*
 * Adds to ComboFs two methods that turn a key into a URL.
 */
package renrano.combofs.api;

import java.net.URL;
import java.util.Date;

public interface ComboS3 extends ComboFs {
    public URL getUrl(String key);

    /**
     * Same lookup, also given an expiration Date.
     */
    public URL getUrl(String key, Date expiration);
}
