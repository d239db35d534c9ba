/*
 * Lays out a panel for deleting one register: a label and a register combo on top, the button
 * group in the centre and the toolbar at the bottom. OK actions go to a DeleteEntryListener. Combo
 * selections go to a RegisterComboEditor working on the shared DataControl settings and the
 * toolbar. The combo and label start disabled. A combo list listener on DataControl and a serve
 * mode listener on EventHub are registered with this panel and the settings.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.calc.DataControl;
import app.calc.EventHub;
import app.listeners.ComboBoxListListener;
import app.listeners.ServeModeListener;

public final class DeleteRegisterPanel extends BasePanel
{

   private JLabel regLabel;
   /**
    * Package-private so other classes in the package can read the combo's selection directly.
    */
   JComboBox regCombo;
   private ActionListener listener3;
   private String helpAnchor;
   private Dimension comboSize;

   DeleteRegisterPanel(JFrame owner, String title, String helpFile,
                       Window consumer, AppState appState)
   {
      super(title, helpFile, consumer, appState);
      helpAnchor = "editsets.html#delereg";
      // A fixed preferred size, so the layout does not size the combo from its entries.
      comboSize = new Dimension(140, 18);
      regLabel = new JLabel(messages.getString("eregname_lab"));
      regCombo = GuiFactory.createComboBox("regs", null, -1, null,
         regLabel, messages.getString("seleregdel_tp"), 80, null);
      regCombo.setPreferredSize(comboSize);
      // ..OK listener
      listener3 = new DeleteEntryListener(this);
      buttons.addActionListener(listener3);
      // OK starts disabled.
      buttons.setOkEnabled(1, false);
      // .. combo selection listener
      regCombo.addActionListener(new RegisterComboEditor(this,
         this, regCombo, AppState.getSettings(), toolbar));
      // .. now assemble the display bits
      JPanel topPanel = GuiFactory.createPaddedPanel();
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      topPanel.setLayout(gbl);
      GuiFactory.setFilledCellConstraints(c, 0, 0, 0, 1, 1, 0, 0, 5, 5,
                                                GridBagConstraints.PAGE_START);
      gbl.setConstraints(regLabel, c);
      GuiFactory.setFilledCellConstraints(c, 1, 0, 0, 1, 1, 0, 0, 5, 5,
                                                GridBagConstraints.PAGE_START);
      gbl.setConstraints(regCombo, c);
      topPanel.add(regLabel);
      topPanel.add(regCombo);
      add(topPanel, BorderLayout.NORTH);
      add(buttons, BorderLayout.CENTER);
      add(toolbar, BorderLayout.SOUTH);
      // The second argument is ignored; both enable methods switch the combo and its label
      // together.
      setEnabledState(false, 1); // .. all off at first
      setComponentEnabled(false, null);
      // Registered last, after the combo exists, because the listener is given the combo.
      DataControl.addListener(new ComboBoxListListener(this, regCombo,
         this.app, AppState.getSettings(), 1));
      EventHub.addListener(new ServeModeListener(this,
         AppState.getSettings(), this.app));
   }

   @Override
   public final String getHelpPage()
   {
      return helpAnchor;
   }

   /**
    * Only clears the toolbar message; the combo and buttons are left as they are.
    */
   @Override
   public final void updateState()
   {
      toolbar.clearAsync();
   }

   @Override
   public final void setEnabledState(boolean enable, int reqSlaveOnline)
   {
      regCombo.setEnabled(enable);
      regLabel.setEnabled(enable);
   }

   @Override
   public final void setComponentEnabled(boolean enable, JComponent source)
   {
      regCombo.setEnabled(enable);
      regLabel.setEnabled(enable);
   }
}
