/*
 * Moves the shared side-index position with each scroll step and asks the fragment to update while
 * both coordinates are non-negative. The overlay is hidden when either event is ACTION_UP.
 */
package app.phonebook.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.elvalio.itelmobiledialer.phonebook.ContactsFragment;

public final class ContactsScrollListener extends GestureDetector.SimpleOnGestureListener
{
    public final ContactsFragment fragment;

    public ContactsScrollListener( ContactsFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public final boolean onDown( MotionEvent motionEvent )
    {
        return true;
    }

    @Override
    public final boolean onScroll( MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY )
    {
        // The scroll distances are previous position minus current position, so subtracting them
        // moves the point with the finger.
        ContactsFragment.sideIndexX -= distanceX;
        ContactsFragment.sideIndexY -= distanceY;

        if( ContactsFragment.sideIndexX >= 0 && ContactsFragment.sideIndexY >= 0 )
        {
            fragment.onSideIndexScrolled();
        }

        if( motionEvent1.getAction() == MotionEvent.ACTION_UP || motionEvent2.getAction() == MotionEvent.ACTION_UP )
        {
            fragment.indexOverlay.setVisibility( View.INVISIBLE );
        }
        return super.onScroll( motionEvent1, motionEvent2, distanceX, distanceY );
    }
}
