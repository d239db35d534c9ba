package app.boot;

import javax.swing.SwingUtilities;

import app.ui.AppState;
import app.ui.FrontEnd;

/**
 * Opens the main window as the licence check does when it passes: through
 * the Callback that SlaveFrameLauncher implements. Each test class runs in
 * a JVM of its own, so it opens the window once.
 */
public final class BehindCheck
{
    private BehindCheck()
    {
    }

    public static synchronized FrontEnd open() throws Exception
    {
        // Being synchronized, with this null check, the window opens once even when several tests
        // ask for it.
        if (Application.slaveFrame == null)
        {
            // These must be set before the launcher runs.
            Application.messages = new dalberex.ProductResources();
            Application.appInfo = new AppState("DalbeRex", "27", "resources.GuiResources",
                "resources.ExceptionResources");
            AppState.setMainTitle("2.01");
            AppState.setDocPath("doc/");
            AppState.setImagePath("image/");
            // invokeAndWait builds the window on the event thread, and it is there when open
            // returns.
            SwingUtilities.invokeAndWait(() -> new SlaveFrameLauncher(null).finish(false));
        }
        return Application.slaveFrame;
    }
}
