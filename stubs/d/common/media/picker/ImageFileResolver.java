/*
 * Stand-in for the image picker library the app calls (not served): starts the camera or the
 * gallery through the app's activity-result fragment, copies the picked image into the cache
 * resized to the requested size, and hands its file (or an error, result code 64) back.
 */
package d.common.media.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.activityresult.ActivityResultFragment;
import app.activityresult.FragmentCommitTask;
import app.activityresult.ResultDispatcher;
import app.activityresult.function.CanceledResultFunction;
import app.activityresult.function.OkResultFunction;
import app.util.BitmapUtilsKt;
import app.util.ContentUtilsKt;

import d.common.media.picker.source.ImageSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import unnamed.ResultHandlerFunction;

public final class ImageFileResolver {
    public static final int RESULT_ERROR = 64;
    private static final String EXTRA_FILE = "picker.file";
    private static final String EXTRA_ERROR = "picker.error";

    /** A request from the fragment's activity, for either source unless set otherwise. */
    public static Request createCallback(Fragment fragment) {
        return new Request(fragment.getActivity());
    }

    /** The picked image's file, or null. */
    public static File resolve(Intent data) {
        String path = data != null ? data.getStringExtra(EXTRA_FILE) : null;
        return path != null ? new File(path) : null;
    }

    /** Why the pick failed. */
    public static String errorMessage(Intent data) {
        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        return error != null ? error : "The image could not be read";
    }

    public static final class Request {
        public final Activity activity;
        public ImageSource kind = ImageSource.BOTH;
        public int size = 1080;
        public int targetSize = 1080;

        Request(Activity activity) {
            this.activity = activity;
        }

        /** Opens the camera or the gallery; the callback gets (result code, intent). */
        public void start(Function2 callback) {
            File photo = new File(activity.getCacheDir(), "picker_camera.jpg");
            Intent intent;
            if (kind == ImageSource.CAMERA) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                        "com.example.platenumber.unofficial.provider", photo));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
            ResultDispatcher dispatcher = new ResultDispatcher((FragmentActivity) activity);
            Function2 picked = (resultCode, data) -> deliver(photo, (Intent) data, callback);
            dispatcher.okHandlers.add(new OkResultFunction(new ResultHandlerFunction(0, picked)));
            dispatcher.addCancelHandler(new CanceledResultFunction(new ResultHandlerFunction(1, callback)));
            ActivityResultFragment fragment = ActivityResultFragment.newInstance(intent);
            fragment.listener = dispatcher.resultListener;
            new FragmentCommitTask(dispatcher, (FragmentActivity) activity, fragment).run();
        }

        /** The picked image resized into a cache file, handed back with RESULT_OK, else the error. */
        private Unit deliver(File photo, Intent data, Function2 callback) {
            Intent result = new Intent();
            try {
                File source = photo;
                Uri uri = data != null ? data.getData() : null;
                if (kind != ImageSource.CAMERA && uri != null) {
                    String path = null;
                    try {
                        path = ContentUtilsKt.getDataColumn(activity, uri, null, null);
                    } catch (RuntimeException noDataColumn) {
                    }
                    source = path != null ? new File(path) : new File(activity.getCacheDir(), "picker_gallery");
                    if (path == null) {
                        try (InputStream in = activity.getContentResolver().openInputStream(uri);
                             OutputStream out = new FileOutputStream(source)) {
                            byte[] buffer = new byte[16384];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                }
                Bitmap bitmap = BitmapUtilsKt.decodeSampledBitmap(source, size, targetSize);
                File picked = new File(activity.getCacheDir(), "picker_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(picked)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                result.setData(Uri.fromFile(picked));
                result.putExtra(EXTRA_FILE, picked.getPath());
                callback.invoke(Activity.RESULT_OK, result);
            } catch (Exception | OutOfMemoryError e) {
                result.putExtra(EXTRA_ERROR, "The image could not be read: " + e);
                callback.invoke(RESULT_ERROR, result);
            }
            return Unit.INSTANCE;
        }
    }
}
