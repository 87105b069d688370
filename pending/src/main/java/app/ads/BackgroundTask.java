/*
 * Base for background work that subclasses define in onRun; execute submits one runnable built
 * around this object and returns the resulting TaskFuture.
 */
package app.ads;

import com.google.android.gms.internal.ads.zi0;

import futures.TaskFuture;

public abstract class BackgroundTask {

  private final Runnable task =
      new TaskRunnable(this);
  private volatile Thread worker;

  static void setWorker(BackgroundTask background, Thread thread) {
    background.worker = thread;
  }

  public abstract void onRun();

  public TaskFuture execute() {
    return zi0.a.g(task);
  }
}
