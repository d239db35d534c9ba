package app.ui;

/**
 * A page or window that supplies its help page and acts when it is closed.
 */
interface CloseHandler {
    /** @return the help page, such as "editsets.html#addslave" */
    String getHelpPage();

    /** Called after the window has been hidden. */
    void handleClose();
}
