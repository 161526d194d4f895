// Stand-in for App Inventor's Component interface: the members that GridCardView and this stand-in use.
package com.google.appinventor.components.runtime;

import android.view.ViewGroup;

public interface Component {
    /**
     * Android's MATCH_PARENT, -1, here; App Inventor uses -2.
     */
    int LENGTH_FILL_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;

    Form getDispatchDelegate();
}
