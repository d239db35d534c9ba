/*
 * Keeps the serial connection settings panel in step with the model. Each property change event
 * names one setting, and the matching combo, text field or radio group is set to the new value. An
 * interface change also swaps the sub-panel in the connection area between the socket panel and
 * the serial panel.
 */
package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * <p>Property Change Listener for Connection Settings</p>
 */

final class SettingsChangeListener implements PropertyChangeListener
{
	private SerialSettingsPanel settingsPanel;

   	SettingsChangeListener(SerialSettingsPanel panel) {
   		this.settingsPanel = panel;
   	}

   	@Override
   	public final String toString() {
   		return "CommonSettingsPropChListener EditSlavesConnection";
   	}

	/**
	 * Receives a property change event describing a change made in the model and
	 * updates the matching GUI control. A control is only written when its value
	 * differs from the model, so the change events stop once both agree.
	 *
	 * @param e	The property change event object.
	 */
	public final void propertyChange(PropertyChangeEvent e)
	{
		String prop = e.getPropertyName();
		// New values arrive as strings and are compared with the control's current text or
		// selection.
		String newval = (String)e.getNewValue();

		// Property names other than the ones tested here fall through and change nothing.
		if (prop.equals("packet")) {
			if (newval.equals(settingsPanel.packetTypeCombo.getSelectedItem()) == false) {
				settingsPanel.packetTypeCombo.setSelectedItem(newval);
			}
		} else if (prop.equals("interface")) {
			if (newval.equals(settingsPanel.interfaceCombo.getSelectedItem()) == false) {
				settingsPanel.interfaceCombo.setSelectedItem(newval);
				// The connection area holds one sub-panel at a time, so the old one is removed
				// before the new one is added.
				settingsPanel.connectionPanel.removeAll();
				// Any interface name other than "Socket" shows the serial panel.
				if (newval.equals("Socket")) {
					settingsPanel.connectionPanel.add(settingsPanel.socketPanel);
				} else {
					settingsPanel.connectionPanel.add(settingsPanel.serialPanel);
				}
				// revalidate and repaint are needed because the children of an already shown
				// container have changed.
				settingsPanel.connectionPanel.revalidate();
				settingsPanel.connectionPanel.repaint();
			}
		} else if (prop.equals("sockethost")) {
			// Text fields are compared after trimming, so a field holding " 502 " counts as equal
			// to "502" and is not rewritten.
			if (newval.equals(settingsPanel.hostField.getText().trim()) == false) {
				settingsPanel.hostField.setText(newval);
			}
		} else if (e.getPropertyName().equals("socketport")) {
			if (newval.equals(settingsPanel.portField.getText().trim()) == false) {
				settingsPanel.portField.setText(newval);
			}
		} else if (prop.equals("serialport")) {
			if (newval.equals(settingsPanel.portCombo.getSelectedItem()) == false) {
				settingsPanel.portCombo.setSelectedItem(newval);
			}
		} else if (prop.equals("speed")) {
			if (newval.equals(settingsPanel.speedCombo.getSelectedItem()) == false) {
				settingsPanel.speedCombo.setSelectedItem(newval);
			}
		} else if (prop.equals("databits")) {
			// For radio groups, the value of the selected button, read through the panel, is
			// compared with the new value before a button is selected.
			String selected = settingsPanel.getSelectedRadio(settingsPanel.dataBitsGroup);
			if (newval.equals(selected) == false) {
				settingsPanel.selectRadioButton(newval, settingsPanel.dataBitsGroup);
			}
		} else if (prop.equals("stopbits")) {
			String selected = settingsPanel.getSelectedRadio(settingsPanel.stopBitsGroup);
			if (newval.equals(selected) == false) {
				settingsPanel.selectRadioButton(newval, settingsPanel.stopBitsGroup);
			}
		} else if (prop.equals("parity")) {
			String selected = settingsPanel.getSelectedRadio(settingsPanel.parityGroup);
			if (newval.equals(selected) == false) {
				settingsPanel.selectRadioButton(newval, settingsPanel.parityGroup);
			}
		} else if (prop.equals("rts")) {
			String selected = settingsPanel.getSelectedRadio(settingsPanel.flowControlGroup);
			if (newval.equals(selected) == false) {
				settingsPanel.selectRadioButton(newval, settingsPanel.flowControlGroup);
			}
		}

	}
}
