// Stand-in for the de.aflx.sardine WebDAV client (a fork that no registry serves): a small
// working WebDAV client on OkHttp. Urls are used as given (the app encodes its own paths).
package de.aflx.sardine;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class Sardine {
  private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
  private static final MediaType XML = MediaType.parse("application/xml; charset=utf-8");
  private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
      + "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:resourcetype/></D:prop></D:propfind>";
  private static final Pattern HREF = Pattern.compile("<(?:\\w+:)?href>([^<]*)</(?:\\w+:)?href>");

  private final OkHttpClient mClient = new OkHttpClient.Builder().retryOnConnectionFailure(false).build();
  private final String mCredentials;

  Sardine(String username, String password) {
    mCredentials = Credentials.basic(username, password);
  }

  private Response execute(String url, String method, RequestBody body, String depth) throws IOException {
    Request.Builder request = new Request.Builder().url(url).header("Authorization", mCredentials).method(method, body);
    if (depth != null) {
      request.header("Depth", depth);
    }
    return mClient.newCall(request.build()).execute();
  }

  /** Whether url names a file or folder on the server (PROPFIND, depth 0). */
  public boolean exists(String url) throws IOException {
    try (Response response = execute(url, "PROPFIND", RequestBody.create(XML, PROPFIND_BODY), "0")) {
      if (response.code() == 404) {
        return false;
      }
      check(response, url);
      return true;
    }
  }

  /** MKCOL: creates one folder level. */
  public void createDirectory(String url) throws IOException {
    try (Response response = execute(url, "MKCOL", null, null)) {
      check(response, url);
    }
  }

  /**
   * The entries of the folder url (itself left out) whose 1-based positions lie in range, such as
   * "1-40"; an empty list past the end.
   */
  public List<DavResource> list(String url, String range) throws IOException {
    String listing;
    try (Response response = execute(url, "PROPFIND", RequestBody.create(XML, PROPFIND_BODY), "1")) {
      check(response, url);
      listing = response.body().string();
    }
    List<DavResource> entries = new ArrayList<>();
    Matcher matcher = HREF.matcher(listing);
    boolean first = true;
    while (matcher.find()) {
      if (!first) {
        entries.add(new DavResource(matcher.group(1)));
      }
      first = false;
    }
    String[] bounds = range.split("-");
    int from = Math.min(Integer.parseInt(bounds[0]) - 1, entries.size());
    int to = Math.min(Integer.parseInt(bounds[1]), entries.size());
    return new ArrayList<>(entries.subList(from, Math.max(from, to)));
  }

  public void put(String url, byte[] data) throws IOException {
    try (Response response = execute(url, "PUT", RequestBody.create(OCTET_STREAM, data), null)) {
      check(response, url);
    }
  }

  /** PUT of the next length bytes of the stream. */
  public void put(String url, final InputStream dataStream, final long length) throws IOException {
    RequestBody body = new RequestBody() {
      @Override
      public MediaType contentType() {
        return OCTET_STREAM;
      }

      @Override
      public long contentLength() {
        return length;
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        sink.write(Okio.source(dataStream), length);
      }
    };
    try (Response response = execute(url, "PUT", body, null)) {
      check(response, url);
    }
  }

  /** Cancels the requests under way; they end with an IOException. */
  public void abort() {
    mClient.dispatcher().cancelAll();
  }

  private static void check(Response response, String url) throws IOException {
    if (!response.isSuccessful()) {
      throw new IOException(response.code() + " " + response.message() + " for " + url);
    }
  }
}
