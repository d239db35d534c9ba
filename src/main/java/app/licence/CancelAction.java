package app.licence;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Cancel on any page of the registration window: hides it, and
 * continues with the evaluation licence if there is one; without a
 * valid licence it ends the program.
 */

final class CancelAction
    extends AbstractAction
{
    private RegistrationWindow window;
    private LicenceState state;
    private Callback callback;

    /**
     * Constructor.
     *
     * @param window registration window
     * @param state licence state
     * @param callback callback object
     */

    CancelAction(RegistrationWindow window, LicenceState state, Callback callback)
    {
        super("Cancel");
        this.window = window;
        this.state = state;
        this.callback = callback;
    }

    /**
     * Event handler.
     *
     * @param event event
     */

    public final void actionPerformed(ActionEvent event)
    {
        window.frame.setVisible(false);

        if (state.status == 2)
            callback.finish(false);
        else
            System.exit(0);
    }
}
