package com.calvalio.fastbrowser;

import android.view.KeyEvent;

/**
 * Lets a fragment handle a key press before its activity does.
 */
public interface FragmentKeyDown {
    /**
     * Returns true when the fragment consumed the key.
     */
    boolean onFragmentKeyDown(int keyCode, KeyEvent event);
}
