/*
 * Runs execute with the current thread renamed to a name formatted once at construction, restoring
 * the previous name in finally even if execute throws.
 */
package unnamed;

import okhttp3.internal.Util;

public abstract class NamedRunnable implements Runnable {
  public final String name;

  public NamedRunnable(String format, Object... args) {
    this.name = Util.format(format, args);
  }

  @Override
  public final void run() {
    String oldName = Thread.currentThread().getName();
    Thread.currentThread().setName(this.name);

    try {
      this.execute();
    } finally {
      Thread.currentThread().setName(oldName);
    }

  }

  public abstract void execute();
}
