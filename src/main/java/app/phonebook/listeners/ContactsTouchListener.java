/*
 * Returns true for every down event and otherwise keeps the default gesture handling.
 */
package app.phonebook.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class ContactsTouchListener extends GestureDetector.SimpleOnGestureListener
{
    @Override
    public final boolean onDown( MotionEvent motionEvent )
    {
        return true;
    }
}
