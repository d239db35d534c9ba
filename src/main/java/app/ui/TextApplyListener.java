/*
 * Applies the run interval: the trimmed field text goes to InputValidator.applyRunInterval, the OK
 * button (index 1) is disabled only when that returns true, and the status bar is cleared either
 * way.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextApplyListener implements ActionListener {
  private RunIntervalPanel panel;

  TextApplyListener(final RunIntervalPanel panel) {
    this.panel = panel;
  }

  public final void actionPerformed(final ActionEvent actionEvent) {
    final String value = this.panel.intervalField.getText().trim();
    if (InputValidator.applyRunInterval(value, this.panel.toolbar)) this.panel.buttons.setOkEnabled(1, false);
    AppState.getStatusBar().clearAsync();
  }
}
