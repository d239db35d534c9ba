package app.licence;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the registration window is the same as Cancel.
 */

final class WindowCloser
    extends WindowAdapter
{
    private RegistrationWindow window;

    /**
     * Constructor.
     *
     * @param window registration window
     */

    WindowCloser(RegistrationWindow window)
    {
        this.window = window;
    }

    /**
     * Event handler.
     *
     * @param event event
     */

    public final void windowClosing(WindowEvent event)
    {
        window.cancelAction.actionPerformed(new ActionEvent(window.frame, ActionEvent.ACTION_PERFORMED, "cancel"));
    }
}
