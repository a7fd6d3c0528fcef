/*
 * Hosts a single fragment whose class name travels in the "fragment" extra: intent() builds the
 * launching Intent, and onCreate instantiates that class and adds it as the whole content view.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** A RootActivity tab that shows one fragment (call log, contacts), named by class in the intent. */
public class FragmentTabActivity extends FragmentActivity {

    static Intent intent(Context context, String fragmentClass) {
        return new Intent(context, FragmentTabActivity.class).putExtra("fragment", fragmentClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing fragment itself, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment"));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
