/*
 * Builds the trace window: a read-only text area in a scroll pane, above a row of Clear, Close and
 * Help buttons. The constructor writes the text area, scroll pane and vertical scroll bar back
 * into the given trace, and the button listeners reach them through it.
 */
package app.ui;

import java.awt.Container;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog showing the trace text with Clear, Close and Help buttons.
 *
 */
final class TraceDialog extends JDialog {

  final AutoScrollTrace owner;

  /**
   * Construct this dialog.
   *
   * @param trace trace owning this dialog
   */
  TraceDialog (AutoScrollTrace trace) {
    // The title joins the application name with a bundle string; false makes the dialog non-modal.
    super(trace.parent,
          AppState.getAppName() +
          AppState.getSecondaryBundle().getString("tracetitle"), false);
    this.owner = trace;
    final JButton
      clear = new JButton("Clear"),
      close = new JButton("Close"),
      help = new JButton("Help");

    clear.setToolTipText("Clear Trace");
    final JPanel buttons = new JPanel();
    buttons.add(clear);
    buttons.add(close);
    buttons.add(help);
    clear.addActionListener( new ClearTraceListener(this, trace) );
    close.addActionListener( new CloseTraceListener(this, trace) );
    help.addActionListener( new TraceHelpListener(this, trace) );

    // 17 rows by 43 columns sets the preferred size that pack uses below.
    trace.textArea = new JTextArea(17, 43);
    trace.textArea.setEditable(false);

    // Scroll pane holding the text area
    //
    trace.scrollPane = new JScrollPane(trace.textArea);
    trace.scrollBar = trace.scrollPane.getVerticalScrollBar();

    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(trace.scrollPane);
    panel.add(buttons);
    final Container cp = getContentPane();
    cp.add(panel);

    // Runs after every component is added, so the size fits them all; the dialog is then centred
    // on the trace's parent.
    pack();
    setLocationRelativeTo(trace.parent);
  }
}
