package app.ui;

import javax.swing.SwingUtilities;

/**
 * Reports uncaught exceptions to the user.
 *
 */
final class ExceptionHandler
  implements Thread.UncaughtExceptionHandler {

  final FrontEnd frame;

  public final String toString()
    {
    return "MyThreadUncaughtExceptionHandler";
    }

  ExceptionHandler (FrontEnd runtime,
                    FrontEnd context){
    super();
    frame = runtime;
  }

  /**
   * Build a shutdown message and show it on the event thread.
   *
   * @param t current thread
   * @param e the uncaught exception
   */
  public final void uncaughtException(Thread t, Throwable e){

    String msg;

    // Free memory before building the message
    //
    if (e instanceof OutOfMemoryError)
      {
      // Requests a collection so that building the message below has room to allocate.
      System.gc();
      // The heap ceiling is shown in megabytes, e.g. 268435456 bytes gives 256M.
      msg = FrontEnd.messages.getString("shutdown") +
            FrontEnd.messages.getString("outofmem") +
            Runtime.getRuntime().maxMemory() /(1024*1024) + "M)]";
      }
    else
      {
      msg = FrontEnd.messages.getString("shutdown") +
            e.toString();
      e.printStackTrace();
      }

    // This runs on the failing thread, so the report is handed to the event thread, where Swing
    // components must be built.
    SwingUtilities.invokeLater
          (new SystemErrorRunnable(this, msg));
    }
  }
