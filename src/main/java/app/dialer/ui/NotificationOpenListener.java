/*
 * On click, brings RootActivity forward without animation and finishes the NotificationActivity,
 * so it is no longer on the back stack.
 */
package app.dialer.ui;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.dialer.NotificationActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;

public final class NotificationOpenListener implements View.OnClickListener {

    public final NotificationActivity activity;

    public NotificationOpenListener(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, RootActivity.class);
        // setFlags replaces any existing flags first, then addFlags adds the no-animation flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
