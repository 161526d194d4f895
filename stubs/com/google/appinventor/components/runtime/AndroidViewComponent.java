// Stand-in for App Inventor's AndroidViewComponent: a component shown by a view; lengths are in dp.
package com.google.appinventor.components.runtime;

import android.view.View;
import android.view.ViewGroup;

public abstract class AndroidViewComponent {
    public abstract View getView();

    // The laid-out width in dp: 0 before layout
    public int Width() {
        return (int) (getView().getWidth() / getView().getResources().getDisplayMetrics().density);
    }

    public void Width(int width) {
        getView().getLayoutParams().width = toPixels(width);
        getView().requestLayout();
    }

    public void Height(int height) {
        getView().getLayoutParams().height = toPixels(height);
        getView().requestLayout();
    }

    private int toPixels(int length) {
        // Negatives go to Android unmapped here; App Inventor translates its own length codes.
        return length < 0 ? length : (int) (length * getView().getResources().getDisplayMetrics().density);
    }
}
