/*
 * Runnable that, when run, shows an optional status message and then writes one key/value pair
 * into a DataSource.
 */
package app.ui;

import app.calc.DataSource;

/**
 *     Shows an optional message, then sets a value on a data source.
 */

public final class DeferredSelectTask implements Runnable
{
  /*-------------------- Non-public Constructors --------------------*/// NON

  public
  DeferredSelectTask(
    final String                  label,
    final String                  key,
    final Object                  value,
    final DataSource    selector,
    final AppState                app)
  {
    this.title = label;
    this.key = key;
    this.value = value;
    this.selector = selector;
    this.app = app;

    // Checked after the fields are set: a null key, value or selector fails construction, while a
    // null label is allowed.
    if ( key == null || value == null || selector == null )
    {
      throw new IllegalArgumentException();
    }
  }

  public final void
  run()
  {
    // A null or empty title skips the message, but the value is still set.
    if ( title != null && ! title.equals( "" ) )
    {
      AppState.getStatusBar().showMessage( title );
    }

    selector.setValue(key, value);
  }

  /*-------------------- Non-public Variables     --------------------*/// NON

  private String title;

  private String key;

  private Object value;
  private DataSource selector;

  private AppState app;
}
