/*
 * Panel for editing the run interval held in the config store, shown as one text field with Apply
 * buttons. reset copies the stored interval into the field. updateState enables Apply when the
 * trimmed text differs from the stored value's string form. propertyChange copies a changed
 * "cycleinterval" value from the config store into the field.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * <P>Class RunIntervalPanel is the Edit Run Interval window panel.
 * Enables the user to edit the cycle interval.
 */
final class RunIntervalPanel extends BasePanel implements PropertyChangeListener
{
    private JTextField intervalDisplay;
    private String helpUrl = "editsets.html#editruninterv";
    private TextApplyListener listener2;
    private ResourceBundle bundle = AppState.getSecondaryBundle();

    JTextField intervalField;

    RunIntervalPanel(JFrame frame, String title, String helpURL, Window w, AppState settings)
    {
    	super(title, helpURL, w, settings);
    	JLabel label = new JLabel(bundle.getString("runinterval"));
    	String tooltip;
    	// The tooltip key depends on AppState.isModMultiSim().
    	if (AppState.isModMultiSim()) {
    		tooltip = bundle.getString("runinterval_tp_multi");
    	} else {
    		tooltip = bundle.getString("runinterval_tp");
    	}
    	// The field starts as "1.0"; reset replaces this with the stored interval.
    	intervalField = GuiFactory.createTextField(10, "1.0", label, tooltip, KeyEvent.VK_R, new EventListener[]{listener, documentListener});
    	intervalDisplay = intervalField;

		// Connect the listeners before registering the components which can throw events.
		listener2 = new TextApplyListener(this);
		// Button presses go to the TextApplyListener built from this panel.
		buttons.addActionListener(listener2);
		intervalDisplay.addActionListener(listener);
		intervalDisplay.getDocument().addDocumentListener(documentListener);

		// Create layout
		JPanel configPanel = GuiFactory.createPaddedPanel();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        configPanel.setLayout(gridbag);

		GuiFactory.setFilledCellConstraints(c, 0, 0, 0, 1, 1, 0, 0, 5, 5, 19);
		gridbag.setConstraints(label, c);
		GuiFactory.setFilledCellConstraints(c, 1, 0, 0, 1, 1, 0, 0, 5, 5, 19);
		gridbag.setConstraints(intervalDisplay, c);

		configPanel.add(label);
		configPanel.add(intervalDisplay);

		add(configPanel);
		add(buttons, BorderLayout.SOUTH);
		add(toolbar, BorderLayout.SOUTH);

		// Register to receive config data change events
		AppState.getConfigStore().addPropertyChangeListener("cycleinterval", this);
	}

	@Override
	public final String getHelpPage() {
		return helpUrl;
	}

	@Override
	public final void reset() {
		// String.valueOf yields the same text form that updateState compares with, so after reset
		// the field matches and Apply stays off.
		intervalDisplay.setText(String.valueOf(AppState.getConfigStore().getRunInterval()));
		buttons.setOkEnabled(1, false);
	}

	@Override
	public final void updateState() {
		String model = String.valueOf(AppState.getConfigStore().getRunInterval());

		// The comparison is textual: if the stored value prints as "1.0", typing "1" still enables
		// Apply.
		if (intervalField.getText().trim().equals(model) == false) {
			buttons.setOkEnabled(1, true);
		} else {
			buttons.setOkEnabled(1, false);
		}
		toolbar.clearAsync();
	}

	// Handle model changes
	public final void propertyChange(PropertyChangeEvent evt) {
		// The new value is cast to String, so this listener expects the property to carry string
		// values.
		String newVal = (String)evt.getNewValue();
		String mesg = "EditCycleIntervalPanel: newval: ["+newVal+"]\n";
		String propName = evt.getPropertyName();

		if (evt.getPropertyName().equals("cycleinterval")) {
			// only update if differs
			if (newVal.equals(intervalField.getText().trim()) == false ) {
				intervalField.setText(newVal);
			}
		}
	}

}
