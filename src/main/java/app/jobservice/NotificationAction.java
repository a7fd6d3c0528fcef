/*
 * Holds one notification action: an optional resource icon, a title, the PendingIntent to fire and
 * an empty extras bundle. The action is enabled and allows generated replies. The constructor
 * resolves the icon's type so that a resource icon's id is kept in iconResId.
 */
package app.jobservice;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import java.lang.reflect.InvocationTargetException;

public final class NotificationAction {
    public boolean allowGeneratedReplies;
    public final PendingIntent actionIntent;
    public final Bundle extras;
    public IconCompat icon;
    public int iconResId;
    public final CharSequence title;
    public final boolean enabled;

    public NotificationAction(int iconRes, CharSequence title, PendingIntent actionIntent) {
        // An iconRes of 0 means no icon, which leaves icon null and iconResId 0.
        IconCompat iconCompat = iconRes == 0 ? null : IconCompat.createWithResource(null, "", iconRes);
        Bundle bundle = new Bundle();
        this.allowGeneratedReplies = true;
        this.icon = iconCompat;
        if (iconCompat != null) {
            int type = iconCompat.mType;
            // Only an unknown type is resolved, by converting to a platform Icon and asking it.
            // Android P and later expose getType() directly.
            if (type == IconCompat.TYPE_UNKNOWN) {
                Icon iconObject = iconCompat.toIcon();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    type = iconObject.getType();
                } else {
                    // Older platforms only expose the icon type through reflection
                    try {
                        type = (Integer) iconObject.getClass().getMethod("getType", null).invoke(iconObject, null);
                    } catch (IllegalAccessException e) {
                        // Any reflection failure is logged and the type stays unknown, so
                        // iconResId is not set.
                        Log.e("IconCompat", "Unable to get icon type " + iconObject, e);
                        type = IconCompat.TYPE_UNKNOWN;
                    } catch (InvocationTargetException e) {
                        Log.e("IconCompat", "Unable to get icon type " + iconObject, e);
                        type = IconCompat.TYPE_UNKNOWN;
                    } catch (NoSuchMethodException e) {
                        Log.e("IconCompat", "Unable to get icon type " + iconObject, e);
                        type = IconCompat.TYPE_UNKNOWN;
                    }
                }
            }
            // Only resource icons record their id, and any other type leaves iconResId at 0.
            if (type == Icon.TYPE_RESOURCE) {
                this.iconResId = iconCompat.getResId();
            }
        }
        // The title is cut to 5120 characters before being stored.
        this.title = title != null && title.length() > 5120 ? title.subSequence(0, 5120) : title;
        this.actionIntent = actionIntent;
        this.extras = bundle;
        this.enabled = true;
        this.allowGeneratedReplies = true;
    }
}
