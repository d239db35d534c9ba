/*
 * Lays out the panel for deleting all slaves: one label at the top, the button group in the centre
 * and the toolbar at the bottom. OK actions go to a DeleteAllSlavesListener built with this panel.
 * The panel starts with its label and OK button disabled. It then registers a combo list listener
 * with SlaveSettings and a serve mode listener with EventHub, each handed this panel and the event
 * registry.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.calc.EventHub;
import app.calc.SlaveSettings;
import app.listeners.ComboBoxListListener;
import app.listeners.ServeModeListener;

public final class DeleteAllSlavesPanel extends BasePanel
{

   private JLabel slaveLabel;
   private ActionListener deleteListener;
   private String helpAnchor;
   private ResourceBundle labelBundle;

   DeleteAllSlavesPanel(JFrame owner, String title, String helpFile,
                        Window consumer, AppState appState)
   {
      super(title, helpFile, consumer, appState);
      helpAnchor = "editsets.html#delallslaves";
      labelBundle = AppState.getSecondaryBundle();
      slaveLabel = new JLabel(labelBundle.getString("leaf_delallslave"));
      deleteListener = new DeleteAllSlavesListener(this);
      buttons.addActionListener(deleteListener);
      // OK starts disabled.
      buttons.setOkEnabled(1, false);
      // .. now assemble the display bits
      JPanel topPanel = GuiFactory.createPaddedPanel();
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      topPanel.setLayout(gbl);
      GuiFactory.setFilledCellConstraints(c, 0, 0, 0, 1, 1, 0.5, 0.5,
         5, 5, GridBagConstraints.PAGE_START);
      gbl.setConstraints(slaveLabel, c);
      topPanel.add(slaveLabel);
      add(topPanel, BorderLayout.NORTH);
      add(buttons, BorderLayout.CENTER);
      add(toolbar, BorderLayout.SOUTH);
      // Both enable methods only touch the label and ignore their second argument. The button
      // group's state is left to setOkEnabled.
      setEnabledState(false, 0); // .. off at first
      setComponentEnabled(false, null);
      SlaveSettings.addChangeListener(new ComboBoxListListener(this, null,
         this.app, AppState.getEventRegistry()));
      EventHub.addListener(new ServeModeListener(this,
         AppState.getEventRegistry(), this.app));
   }

   @Override
   public final String getHelpPage()
   {
      return helpAnchor;
   }

   @Override
   public final void setEnabledState(boolean enable, int reqSlaveOnline)
   {
      slaveLabel.setEnabled(enable);
   }

   @Override
   public final void setComponentEnabled(boolean enable, JComponent source)
   {
      slaveLabel.setEnabled(enable);
   }
}
