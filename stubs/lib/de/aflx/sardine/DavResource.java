// Stand-in for the de.aflx.sardine WebDAV client (a fork that no registry serves): one entry of a
// WebDAV folder listing.
package de.aflx.sardine;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DavResource {
  private final String mHref;

  DavResource(String href) {
    mHref = href;
  }

  /** The last segment of the entry's path, decoded. */
  public String getName() {
    String path = mHref.endsWith("/") ? mHref.substring(0, mHref.length() - 1) : mHref;
    try {
      return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
