package app.ui;

import java.io.File;

/**
  * Task to remove a file and run garbage collection
  */
final class FileDeleteAndGcTask implements Runnable
{
	/** file parent */
	private OpenFileListener parent;
	/** file to remove */
	private File file;

	/**
	  * Create listener
	  * @param pListener parent
	  * @param badFile file to remove
	  */
	FileDeleteAndGcTask(OpenFileListener pListener, File badFile)
	{
		this.parent = pListener;
		this.file = badFile;
	}

	/**
	  * Implement Runnable interface
	  */
	public final void run()
	{
		MainMenuBar.removeFile(parent.owner, file);

		// garbage collect
		System.gc();
	}
}
