package app.jobservice;

import android.app.PendingIntent;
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

    public NotificationAction(int iconRes, CharSequence charSequence, PendingIntent pendingIntent) {
        // A resource id of 0 means the action has no icon.
        IconCompat iconCompat = iconRes == 0 ? null : IconCompat.createWithResource(null, "", iconRes);
        Bundle bundle = new Bundle();
        this.allowGeneratedReplies = true;
        this.icon = iconCompat;
        if (iconCompat != null) {
            int type = iconCompat.mType;
            // -1 means IconCompat does not know the type itself, so it is read from the wrapped
            // platform icon.
            if (type == -1) {
                Object iconObject = iconCompat.toIcon();
                // From API 28 the type can be read without reflection.
                if (Build.VERSION.SDK_INT >= 28) {
                    type = ((android.graphics.drawable.Icon) iconObject).getType();
                } else {
                    // Older platforms only expose the icon type through reflection
                    try {
                        // Any reflection failure is logged and leaves the type at -1, so iconResId
                        // stays 0.
                        type = (Integer) iconObject.getClass().getMethod("getType", null).invoke(iconObject, null);
                    } catch (IllegalAccessException e) {
                        Log.e("IconCompat", "Unable to get icon type " + iconObject, e);
                        type = -1;
                    } catch (InvocationTargetException e) {
                        Log.e("IconCompat", "Unable to get icon type " + iconObject, e);
                        type = -1;
                    } catch (NoSuchMethodException e) {
                        Log.e("IconCompat", "Unable to get icon type " + iconObject, e);
                        type = -1;
                    }
                }
            }
            // Only a resource icon (IconCompat type 2) has a resource id to record.
            if (type == 2) {
                this.iconResId = iconCompat.getResId();
            }
        }
        // The title is cut to 5120 characters before being stored.
        this.title = charSequence != null && charSequence.length() > 5120 ? charSequence.subSequence(0, 5120) : charSequence;
        this.actionIntent = pendingIntent;
        this.extras = bundle;
        this.enabled = true;
        this.allowGeneratedReplies = true;
    }
}
