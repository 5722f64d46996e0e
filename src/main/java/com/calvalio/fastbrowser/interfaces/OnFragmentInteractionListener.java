package com.calvalio.fastbrowser.interfaces;

import android.os.Bundle;

/**
 * Implemented by the host activity. Fragments send it a Bundle whose "action" (and "from") keys
 * say what the host should do.
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Bundle bundle);
}
