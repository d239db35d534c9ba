/*
 * Passes combo box actions straight on to ComboListener, built with the base panel, combo, data
 * source and status bar. The edit panel argument is accepted but not kept.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.calc.DataSource;

final class DelegatingActionListener extends ComboListener
{

   DelegatingActionListener(RegisterEditPanel dialog, BasePanel bpd,
                            JComboBox bxl, DataSource src, StatusBar status)
   {
      super(bpd, bxl, src, status);
   }

   @Override
   public final void actionPerformed(ActionEvent ev)
   {
      super.actionPerformed(ev);
   }
}
