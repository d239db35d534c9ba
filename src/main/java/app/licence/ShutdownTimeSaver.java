package app.licence;

/**
 * Shutdown hook to alter last-run time and timer values. We need to
 * know when the application was started.
 */

final class ShutdownTimeSaver implements Runnable
{
  ShutdownTimeSaver() { }

  public final void run()
  {
    int nowSeconds = (int) (System.currentTimeMillis() / 1000);
    // Time since armTrialTimer set Registration.nowSeconds; this run time is taken off the
    // remaining seconds.
    int elapsedSeconds = nowSeconds - Registration.nowSeconds;
    try {
      ResourceStore.load();
      ResourceStore.offsetTwo -= elapsedSeconds;
      // offsetOne only ever moves forward.
      if (nowSeconds > ResourceStore.offsetOne)
        ResourceStore.offsetOne = nowSeconds;
      ResourceStore.save();
      ResourceStore.close();
    } catch (Exception exc) {
      // Nothing to do
    }
  }
}
