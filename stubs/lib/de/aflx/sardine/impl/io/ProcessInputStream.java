// Stand-in for the de.aflx.sardine WebDAV client (a fork that no registry serves): a stream that
// tells its listeners how many bytes have been read from it (skipped bytes not counted) and what
// share of total that is.
package de.aflx.sardine.impl.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ProcessInputStream extends FilterInputStream {
  private final long mTotal;
  private final List<Listener> mListeners = new ArrayList<>();
  private long mRead;

  public ProcessInputStream(InputStream in, long total) {
    super(in);
    mTotal = total;
  }

  public void addListener(Listener listener) {
    mListeners.add(listener);
  }

  @Override
  public int read() throws IOException {
    int value = super.read();
    if (value != -1) {
      counted(1);
    }
    return value;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    int count = super.read(buffer, offset, length);
    if (count > 0) {
      counted(count);
    }
    return count;
  }

  private void counted(int count) {
    mRead += count;
    for (Listener listener : mListeners) {
      listener.process(mRead, mTotal == 0 ? 100 : 100.0 * mRead / mTotal);
    }
  }

  public interface Listener {
    void process(long len, double percent);
  }
}
