package app.licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for the button on the Reminder page.
 */

final class ProceedListener
    implements ActionListener
{
    private RemindPage page;

    /**
     * Constructor.
     *
     * @param page reminder page
     */

    ProceedListener(RemindPage page)
    {
        this.page = page;
    }

    /**
     * Event handler.
     *
     * @param event event
     */

    public final void actionPerformed(ActionEvent event)
    {
        // Pressing 'Yes' on the reminder moves to the 'full1' page.
        page.owner.showPanel("full1");
    }
}
