/*
 * Handles changes in a serial settings panel's interface combo. It refuses "Serial" when the comm
 * API or serial ports are missing, then swaps the socket or serial sub-panel into the connection
 * panel. It reads and writes the panel's fields directly.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConnectionTypeListener implements ActionListener
{

   private SerialSettingsPanel obj;

   ConnectionTypeListener(SerialSettingsPanel settingsPanel)
   {
      obj = settingsPanel;
   }

   public final void actionPerformed(ActionEvent e)
   {
      // Refreshes the panel's settings reference from the shared store before comparing against
      // it.
      obj.settings = AppState.getConfigStore();
      String interType = (String)obj.interfaceCombo.getSelectedItem();

      // Only a change away from the stored interface type runs the checks and enables OK.
      // Reselecting the stored type calls updateState instead.
      if(obj.settings.getInterfaceType().equals(interType) != true)
      {
         // Setting the combo back to "Socket" fires this listener again with Socket selected. The
         // return stops this call from also running the panel swap.
         if(interType.equals("Serial") && !AppState.isCommApiPresent())
         {
            obj.toolbar.showMessage(
               obj.resources.getString("nocomms"));
            obj.interfaceCombo.setSelectedItem("Socket");

            return;
         }
         if(interType.equals("Serial") &&
            AppState.getSerialPorts().length == 0)
         {
            obj.toolbar.showMessage(obj.resources.getString("noavports"));
            obj.interfaceCombo.setSelectedItem("Socket");

            return;
         }
         // .. allow the buttons to be clicked
         obj.buttons.setOkEnabled(1, true);
      }
      else
      {
         obj.updateState();
      }
      // .. show the socket or serial panel for the chosen interface
      obj.connectionPanel.removeAll();
      // Any selection other than "Socket" shows the serial panel.
      if(interType.equals("Socket"))
      {
         obj.connectionPanel.add(obj.socketPanel);
      }
      else
      {
         obj.connectionPanel.add(obj.serialPanel);
      }
      // After removeAll and add, revalidate and repaint are needed for the new sub-panel to be
      // laid out and drawn.
      obj.connectionPanel.revalidate();
      obj.connectionPanel.repaint();
   }
}
