package app.phonebook.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppHelpers;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.snackbar.Snackbar;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import dialog.listeners.NumberListAdapter;

/**
 * The types of target and payload depend on action. Actions 0 and 1 expect a NumberListAdapter and
 * a DetailViewHolder. Any other value expects a Snackbar and a View.OnClickListener. A
 * mismatch throws ClassCastException.
 */
public final class ActionClickListener implements View.OnClickListener
{
    public final int action;
    public final Object target;
    public final Object payload;

    public ActionClickListener(Object target,int action, Object payload)
    {
        this.action = action;
        this.target = target;
        this.payload = payload;

    }
    @Override
    public final void onClick( View view )
    {
        switch (action)
        {
            // call the selected number
            case 0:
            {
                NumberListAdapter host = (NumberListAdapter) target;
                DetailViewHolder data = (DetailViewHolder)payload;
                ShowDetailsActivity context = (ShowDetailsActivity)host.activity;
                // Every non-digit is stripped, so "+1 (555) 010" becomes "1555010". A leading plus
                // is dropped too.
                String text = data.number.replaceAll( "\\D", "" );
                Intent intent = AppHelpers.intentWithExtra( "com.elvalio.itelmobiledialer.dialerguiintent", "startcall", text );
                // The call request goes out as a local broadcast rather than a direct method call.
                LocalBroadcastManager.getInstance( context ).sendBroadcast( intent );
                break;
            }
            // send an SMS to the selected number
            case 1:
            {
                NumberListAdapter host = (NumberListAdapter) target;
                DetailViewHolder data = (DetailViewHolder)payload;
                ShowDetailsActivity context = (ShowDetailsActivity)host.activity;
                String text = data.number.replaceAll( "\\D", "" );
                Intent intent = AppHelpers.intentWithExtra( "com.elvalio.itelmobiledialer.dialerguiintent", "startsms", text );
                LocalBroadcastManager.getInstance( context ).sendBroadcast( intent );
                break;
            }
            // run the Snackbar's action, then dismiss the Snackbar
            default:
            {
                Snackbar host = (Snackbar)target;
                ((View.OnClickListener)payload).onClick( view );
                // The Snackbar is dismissed only after the wrapped listener returns normally.
                // If that listener throws, it stays.
                host.dismiss();
                break;
            }

        }
    }


}
