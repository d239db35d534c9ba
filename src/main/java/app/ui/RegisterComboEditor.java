package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.calc.DataSource;

/**
 * Combo box listener that passes user choices on to ComboListener.
 * 
 */
final class RegisterComboEditor extends ComboListener
  {

  /**
   * Create the listener.
   *
   * @param pane delete register panel
   * @param tab panel owning the combo box
   * @param cb the combo box GUI that is acting as editor
   * @param reg data source
   * @param tb status bar
   *
   */
  RegisterComboEditor(DeleteRegisterPanel pane, BasePanel tab, JComboBox cb, DataSource reg, StatusBar tb)
    {
    // The delete panel is not passed on. Only the tab, combo box, data source and status bar reach
    // ComboListener.
    super(tab, cb, reg, tb);
    }

  /**
   * Process user choice.
   *
   * @param event user flag
   */
  public final void actionPerformed(ActionEvent event)
    {
    // Behaviour is exactly the inherited handler's.
    super.actionPerformed(event);
    }
  }
