package app.ui;

/**
 * History of visited topics as a stack, with removal, clearing and navigation.
 */
public interface HistoryNavigator
{
	/**
	  * Stack frame.
	  */
	void push(Object x);

	/**
	  * Stack frame.
	  */
	void pushTo(Object x, HistoryNavigator history);

	/**
	  * Remove specified frame from stack
	  */
	void remove(Object x);

	/**
	  * Clear stack
	  */
	void clear();

	/**
	  * Process navigate event
	  * @param topic topic placed on stack
	  */
	void navigate(String topic);
}
