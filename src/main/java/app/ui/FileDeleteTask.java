package app.ui;

import java.io.File;

/**
  * Task to delete a file
  */
final class FileDeleteTask implements Runnable
{
	/** file parent */
	private CsvImportListener parent;
	/** file to delete */
	private File file;

	/**
	  * Create listener
	  * @param pListener parent
	  * @param badFile file to delete
	  */
	FileDeleteTask(CsvImportListener pListener, File badFile)
	{
		this.parent = pListener;
		this.file = badFile;
	}

	/**
	  * Implement Runnable interface
	  */
	public final void run()
	{
		MainMenuBar.deleteFile(parent.owner, file);
	}
}
