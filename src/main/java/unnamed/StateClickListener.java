/*
 * On click, opens the toolbar's state picker for the stored activity. Kinds 0 and 1 do the same
 * thing, and any other kind throws a NullPointerException.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talrinor.platenumber.activities.main.components.ToolbarComponent;

public final class StateClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            ((ToolbarComponent) toolbar).showStatePicker((AppCompatActivity) activity);
            return;
        }
        ((ToolbarComponent) toolbar).showStatePicker((AppCompatActivity) activity);
    }

    public final int kind;

    /**
     * Both fields are stored as Object and cast on each click, so wrong types only surface then as
     * a ClassCastException.
     */
    public final Object toolbar;

    public final Object activity;

    public StateClickListener(int kind, Object toolbar, Object activity) {
        this.kind = kind;
        this.toolbar = toolbar;
        this.activity = activity;
    }
}
