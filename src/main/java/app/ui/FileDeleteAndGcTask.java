package app.ui;

import java.io.File;

/**
  * Task to load a settings file and run garbage collection
  */
final class FileDeleteAndGcTask implements Runnable
{
	/** file parent */
	private OpenFileListener parent;
	/** file to load */
	private File file;

	/**
	  * Create listener
	  * @param pListener parent
	  * @param file file to load
	  */
	FileDeleteAndGcTask(OpenFileListener pListener, File file)
	{
		this.parent = pListener;
		this.file = file;
	}

	/**
	  * Implement Runnable interface
	  */
	public final void run()
	{
		// Loads the settings before the collection request. System.gc is only a hint the JVM may
		// ignore.
		MainMenuBar.loadSettings(parent.owner, file);

		// garbage collect
		System.gc();
	}
}
