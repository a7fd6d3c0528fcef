/*
 * One More page item: its title is resolved from a string resource once at construction, alongside
 * an icon resource id and the action code given to openMenuAction.
 */
package app.dialer.ui;

import com.elvalio.itelmobiledialer.dialer.MorePageActivity;

public final class MenuEntry {
    public final String title;
    public final int iconRes;
    public final int action;

    public MenuEntry(MorePageActivity activity, int stringRes, int iconRes, int action) {
        this.title = activity.getString(stringRes);
        this.iconRes = iconRes;
        this.action = action;
    }
}
