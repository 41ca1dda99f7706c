/* Stand-in for the image picker library the app calls (not served): what the camera/gallery chooser reports to. */
package d.common.media.picker.callback;

public interface DialogCallback {
}
