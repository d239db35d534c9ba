/*
 * Keeps a data source's selection in step with a combo box. When the user picks an item, the pick
 * is pushed to the source unless the source has no selection or already holds the same key. The
 * status bar, when one is given, is cleared on each combo action.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import app.calc.DataSource;

/**
 * Synchronizes selection activity
 * and notifies listeners of state changes
 */
public class ComboListener implements ActionListener
{

  /*-------------------- Non-public Constructors --------------------*/

  ComboListener(
    final BasePanel panel_in,
    final JComboBox combo_in,
    final DataSource  selector_in,
    final StatusBar   toolbar_in
  )
  {
    String          test;


    this.combo = combo_in;

    this.registerSelector = selector_in;

    this.callback = toolbar_in;

    test =
        " COMBO [" +
        combo_in.getName() +
        "] (combo listener) " +
        panel_in.toString();
  }

  public String
  toString()
  {
     return "ComboListener";
  }

  public void actionPerformed(
          final ActionEvent e)
  {
    int index;

    String key;

    String prev;


    if ( callback != null)
    {
      callback.clearAsync();
    }

    key = (String) this.combo.getSelectedItem();

    index = this.combo.getSelectedIndex();

    // With no selected item, or index -1, there is nothing to sync.
    if (key == null || index == -1)
    {
      return;
    }

    prev = (String) this.combo.getSelectedItem();

    key = this.registerSelector.getSelected();

    // Combo "4" with source "3" goes on to select("4"); a source of "" or "4" stops here.
    if ( key.equals( "" ) || prev.equals( key ) )
    {
      return;
    }

    if ( key.equals( "" ) == false )
    {
      this.registerSelector.select( prev );
    }
    else
    {
      if ( this.combo.getName().equals( "slaves" ) )
      {
        throw new IllegalStateException( AppState.getSecondaryBundle().getString( "illgslavesel" ));
      }
    }
  }

  /*-------------------- Non-public Variables     --------------------*/

  private JComboBox combo;

  private DataSource registerSelector;

  /*
   * these are set during initialization
   */
  private StatusBar callback;
}
