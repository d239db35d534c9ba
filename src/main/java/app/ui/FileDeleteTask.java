package app.ui;

import java.io.File;

/**
  * Task to import a CSV file
  */
final class FileDeleteTask implements Runnable
{
	/** file parent */
	private CsvImportListener parent;
	/** file to import */
	private File file;

	/**
	  * Create listener
	  * @param pListener parent
	  * @param file file to import
	  */
	FileDeleteTask(CsvImportListener pListener, File file)
	{
		this.parent = pListener;
		this.file = file;
	}

	/**
	  * Implement Runnable interface
	  */
	public final void run()
	{
		// parent.owner is read when the task runs, not when it is created.
		MainMenuBar.importCsv(parent.owner, file);
	}
}
