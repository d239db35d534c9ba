package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * <p>FrameCloseListener is a Window Listener which responds to window
 * close events by hiding the frame and calling the close handler.</p>
 */
final class FrameCloseListener extends WindowAdapter {
	private JFrame frame;
	private CloseHandler closeHandler;

	FrameCloseListener(JFrame wrapped, CloseHandler closeHandler) {
		super();
		this.frame = wrapped;
		this.closeHandler = closeHandler;
	}

	/**
	 * <p>Responds to windows close event by hiding the frame, then
	 * passes the event on to the close handler if there is one.</p>
	 *
	 * @param w The window event.
	 */
	@Override
	public final void windowClosing(WindowEvent w) {
		// The frame is only hidden, not disposed, so it can be shown again.
		frame.setVisible(false);
		// The close handler is optional; with none, closing only hides the frame.
		if (closeHandler != null) {
			closeHandler.handleClose();
		}
	}
}
