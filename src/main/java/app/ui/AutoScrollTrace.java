package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;

import app.modbus.codec.LogSink;

/**
 * <p>AutoScrollTrace keeps the text area showing the most recent
 * communication.
 */
public final class AutoScrollTrace implements LogSink, ActionListener {

	TraceDialog traceListener;
	JScrollPane scrollPane;
	JScrollBar scrollBar;
    JTextArea textArea;

    private long lastWriteTime;
    FrontEnd parent;
    private String lineSeparator;
    private AppState settings;
    int lineCount;
    String helpUrl = "mainwindow.html#trace";

    public AutoScrollTrace(FrontEnd frame, AppState settings) {
    	parent = frame;
    	this.settings = settings;
    	lineSeparator = System.getProperty("line.separator");
    	lastWriteTime = 0;
    	traceListener = new TraceDialog(this);

        // Checks every 100 ms whether the trace should be scrolled to the end.
        Timer t = new Timer(100, this);
        t.start();
    }

    /**
     * <p>Scrolls to the end while lines arrived within the last half
     * second.</p>
     */
    public final void actionPerformed(ActionEvent e) {
        // Scrolling only follows the trace within 500 ms of the last line, so once the trace goes
        // quiet a reader can scroll back without being pulled to the end.
        if (System.currentTimeMillis() < (lastWriteTime + 500)) {
            // Leave the position alone while the user drags the scroll bar.
            if (! scrollBar.getValueIsAdjusting()) scrollBar.setValue(scrollBar.getMaximum());
        }
    }

    /**
     * Clears the count of lines, after the text has been cleared.
     */
    static void trimLines(AutoScrollTrace trace, int count) {
        // The count must match the lines the text area really holds, or the 1000-line cap in
        // appendLine trims too early or too late.
        trace.lineCount = count;
    }

    /**
     * Appends a line, on the event thread.
     */
    public final void write(final String line) {
        // write may be called from a communication thread, so the text area is only changed on the
        // event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                appendLine(line);
            }
        });
    }

	final void appendLine(String message) {
        // Restrict the log trace to 1000 lines so that the machine doesn't
        // run out of memory.
        try {
            // Once 1000 lines are held, each new line removes the first one and the count stays at
            // 1000.
            if (lineCount == 1000) {
                textArea.getDocument().remove(0, textArea.getLineEndOffset(0));
            } else {
                lineCount++;
            }
        } catch (BadLocationException ble) {  }

        textArea.append(message + lineSeparator);
        // This time is what actionPerformed checks to decide whether to keep scrolling.
        lastWriteTime = System.currentTimeMillis();
	}
}
