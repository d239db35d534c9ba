/*
 * Acts as an uncaught-exception handler that prints the failing thread's name and stack trace to
 * standard error, then ends the process with exit status 1.
 */
package app.validate;

import app.ui.AppState;

public final class ShutdownHandler implements Thread.UncaughtExceptionHandler {
	private AppState context;

	public ShutdownHandler(AppState context) {
		this.context = context;
	}

	@Override
	public final String toString() {
		return "MyThreadUncaughtExceptionHandler";
	}

	public final void uncaughtException(Thread thread, Throwable e) {
		String cThread = "Uncaught Exception in thread ["+thread.getName()+"]";
		String cClosing = "Shutting down now ..";
		System.err.println(cThread);
		e.printStackTrace();
		// When a context and a status bar exist, the closing message is shown and kept visible for
		// five seconds before exit. An interrupt only cuts that wait short.
		if ((context != null) && (AppState.getStatusBar() != null)) {
			AppState.getStatusBar().showMessage(cClosing);

			try {
				Thread.sleep(5000);
			} catch (InterruptedException ex) {
				// ignore
			}
		}

		System.exit(1);
	}
}
