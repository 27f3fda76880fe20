// Stand-in for the de.aflx.sardine WebDAV client (a fork that no registry serves): a small
// working WebDAV client on OkHttp.
package de.aflx.sardine;

public class SardineFactory {
  /** A client that signs every request with Basic authentication. */
  public static Sardine begin(String username, String password) {
    return new Sardine(username, password);
  }
}
