/*
 * Runnable that, when run, exports CSV by passing the stored listener's owner and the chosen file
 * to MainMenuBar.exportCsv.
 */
package app.ui;

import java.io.File;

final class FileLoadTask implements Runnable {
  private File file;

  private ExportCsvListener owner;

  FileLoadTask(final ExportCsvListener owner, final File file) {
    this.owner = owner;
    this.file = file;
  }

  public final void run() {
    MainMenuBar.exportCsv(this.owner.owner, this.file);
  }
}
