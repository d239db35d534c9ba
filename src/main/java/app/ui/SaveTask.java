package app.ui;

import java.io.File;

import app.convert.ConversionException;

/**
 * <p>SaveTask in a Runnable task that stores the register data to the nominated
 * file.</p>
 */
final  class SaveTask implements Runnable
{
    private File file;
    private SaveXmlListener owner;

    SaveTask(SaveXmlListener owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    /**
     * <p>Saves to the file and clears the messages once done, or shows why the
     * save was aborted.</p>
     */
    public final void run() {
        try {
            //User selected a file to which to save the register data
            owner.owner.saveTo(file);
            owner.owner.messages.clearAsync();
        } catch (ConversionException e) {
            // A ConversionException shows the abort text followed by its message; other exceptions
            // propagate out of run.
            owner.owner.messages.showMessage(owner.owner.bundle.getString("saveabort") +
                    e.getMessage());
        }
    }
}
