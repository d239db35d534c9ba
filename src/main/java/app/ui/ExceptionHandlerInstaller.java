package app.ui;

/**
 * <p>This <em>Runnable</em> task installs the application exception handler
 * on the thread that runs it.</p>
 *
 */
final class ExceptionHandlerInstaller implements Runnable {

     private FrontEnd frame;

     ExceptionHandlerInstaller(FrontEnd frame) { this.frame = frame; }

     /**
      * Only the thread that runs this task gets the handler; every other thread keeps its own.
      */
     public final void run() {
          Thread.currentThread().setUncaughtExceptionHandler(new ExceptionHandler(
          frame, FrontEnd.instance));
     }
}
