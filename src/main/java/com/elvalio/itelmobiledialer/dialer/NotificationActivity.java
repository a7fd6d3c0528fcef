package com.elvalio.itelmobiledialer.dialer;

import androidx.fragment.app.FragmentActivity;

/** The notifications inbox (written by its own area; here only what MultiCursorAdapter needs). */
public abstract class NotificationActivity extends FragmentActivity {
}
