/*
 * Handles taps on the two source rows of an image-picker dialog. Kind 0 asks the shared delegate
 * to pick from the camera and kind 1 asks it to pick from the gallery. Either kind then dismisses
 * the dialog, and any other kind throws a NullPointerException.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import d.common.media.picker.ActionDelegate;
import d.common.media.picker.source.ImageSource;

public final class CameraGalleryPickListener implements View.OnClickListener {
    @Override
    public void onClick(View it) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            ((ActionDelegate) listener).pick(ImageSource.GALLERY);
            ((AlertDialog) dialog).dismiss();
            return;
        }
        ((ActionDelegate) listener).pick(ImageSource.CAMERA);
        ((AlertDialog) dialog).dismiss();
    }

    public final int kind;

    public final Object listener;

    /**
     * Stored as Object and cast to AlertDialog on each click, so a wrong type only fails when the
     * row is tapped.
     */
    public final Object dialog;

    public CameraGalleryPickListener(int kind, Object listener, Object dialog) {
        this.kind = kind;
        this.listener = listener;
        this.dialog = dialog;
    }
}
