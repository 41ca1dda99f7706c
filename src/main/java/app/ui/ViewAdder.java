/*
 * Appends the stored ImageView as the last child of the stored LinearLayout each time run is
 * called. A second run throws, because the view then already has a parent.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;

public final class ViewAdder implements Runnable {
    public final LinearLayout layout;
    public final ImageView view;

    public final void run() {
        this.layout.addView(this.view);
    }

    public ViewAdder(LinearLayout layout, ImageView view) {
        this.layout = layout;
        this.view = view;
    }
}
