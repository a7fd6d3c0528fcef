package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;

/** The main screen that the start-up gate leads to; its tabs host the dialer, call log and contacts. */
public class RootActivity extends TabActivity {
    /** Selects the dialer tab. */
    public void switchToDialer() {
        getTabHost().setCurrentTab(0);
    }
}
