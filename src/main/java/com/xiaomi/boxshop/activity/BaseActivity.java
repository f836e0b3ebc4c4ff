package com.xiaomi.boxshop.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.xiaomi.boxshop.R;

/**
 * Base of the box activities: the activity's own layout sits inside base_activity, and its
 * fragments are shown by tag in the layout's R.id.content container.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Sets base_activity as the content view and inflates layout into its content_container.
     */
    protected void setCustomContentView(int layout) {
        setContentView(R.layout.base_activity);
        ViewGroup container = (ViewGroup) findViewById(R.id.content_container);
        // attachToRoot true adds the inflated views straight into content_container, which also
        // supplies their layout params.
        getLayoutInflater().inflate(layout, container, true);
    }

    /**
     * Shows the fragment of this tag in R.id.content. A fragment the activity already holds under
     * the tag is reused; otherwise newFragmentByTag makes one and args become its arguments. A null
     * fragment shows nothing.
     */
    protected void showFragment(String tag, Bundle args, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = newFragmentByTag(tag);
            if (fragment == null) {
                return;
            }
            // Only a new fragment gets args; a reused one keeps the arguments it was made with,
            // and args is then ignored.
            fragment.setArguments(args);
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content, fragment, tag);
        if (addToBackStack) {
            // The back stack entry is named by tag, and Back undoes this replace.
            ft.addToBackStack(tag);
        }
        // commit() applies the change later on the main thread, and it throws
        // IllegalStateException once the activity has saved its state.
        ft.commit();
    }

    /**
     * Returns the fragment to show for tag, or null for none.
     */
    protected abstract Fragment newFragmentByTag(String tag);
}
