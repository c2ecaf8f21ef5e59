/*
 * Extends ComboFs with two ways to get a URL for a file key, one with an explicit expiry.
 */
package renrano.combofs.api.s3;

import java.net.URL;
import java.util.Date;

import renrano.combofs.api.ComboFs;

public interface ComboS3 extends ComboFs {

    URL getUrl(String fileKey);

    URL getUrl(String fileKey, Date expired);
}
