/*
 * Common base for the tab fragments; getAttchedActivity is a plain alias of getActivity.
 */
package com.meldarel.supeibao.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tabs.
 */
public class BaseFragment extends Fragment {

    /**
     * The activity the fragment is attached to (null once detached).
     */
    public Activity getAttchedActivity() {
        return getActivity();
    }
}
