/* Stand-in for the image picker library the app calls (not served): where a picked image comes from. */
package d.common.media.picker.source;

public enum ImageSource {
    CAMERA,
    GALLERY,
    BOTH
}
