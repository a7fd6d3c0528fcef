/*
 * Holds three TextView references as plain public fields with no logic.
 */
package app.dialer.ui;

import android.widget.TextView;

public final class CallInfoViews {

  public TextView primaryText;
  public TextView secondaryText;
  public TextView tertiaryText;
}
