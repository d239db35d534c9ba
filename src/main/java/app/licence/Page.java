package app.licence;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Interface for pages added to the registration window.
 */

interface Page
{
    /**
     * Pages are switched by this name, as with 'full1', 'full2' and 'remind'.
     */
    String getPageName();

    JButton getButton();

    JPanel getPanel();

    void refresh();
}
