/*
 * Turns a result view into a shareable image and stores images in the public gallery.
 * createWatermarkedBitmap snapshots the view through its drawing cache while the share and enlarge
 * controls are hidden. It then restores them and overlays the launcher icon at low opacity near
 * the bottom. saveBitmapToGallery writes a bitmap as JPEG into an app-named folder under DCIM,
 * notifies the media scanner and reports the outcome with a toast.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ids.ViewIds;

import com.talrinor.platenumber.unofficial.R;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ImageUtilsKt {
	public static final void saveBitmapToGallery(Bitmap bitmap, Context context) {
		if (context == null) {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
		File file = null;
		try {
			// Milliseconds in the pattern give saves made within the same second distinct names.
			String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(new Date());
			Intrinsics.checkExpressionValueIsNotNull(timestamp, "SimpleDateFormat(timeFor\u2026Default()).format(Date())");
			StringBuilder sb = new StringBuilder();
			sb.append("IMG_");
			sb.append(timestamp);
			sb.append(".jpg");
			String fileName = sb.toString();
			File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), context.getString(R.string.app_name));
			// The result of mkdirs is not checked; if the folder cannot be made, createNewFile
			// below throws IOException and the error toast is shown.
			if (!directory.exists()) {
				directory.mkdirs();
			}
			File newFile = new File(directory, fileName);
			// If creation fails, file stays null and the method shows the save error toast.
			newFile.createNewFile();
			// createNewFile returns false when the name already exists; that result is ignored, so
			// the existing file is reused and overwritten.
			file = newFile;
		} catch (IOException e) {
			e.printStackTrace();
			ToastMessages.INSTANCE.showSaveErrorToast(context);
		}
		if (file != null) {
			// The JPEG is written at quality 85. The stream closes on exit, and a write failure is
			// rethrown unchecked through sneakyThrow.
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			} catch (IOException e) {
				throw sneakyThrow(e);
			}
			Uri fileUri = Uri.fromFile(file);
			Intrinsics.checkExpressionValueIsNotNull(fileUri, "Uri.fromFile(galleryFile)");
			// The scan broadcast asks the media scanner to index the new file so gallery apps can
			// list it.
			Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			intent.setData(fileUri);
			context.sendBroadcast(intent);
			ToastMessages.INSTANCE.showSaveSuccessToast(context);
		}
	}

	public static final Bitmap createWatermarkedBitmap(View view, Context context) {
		view.setDrawingCacheEnabled(true);
		ImageView shareView = (ImageView) view.findViewById(ViewIds.share);
		Intrinsics.checkExpressionValueIsNotNull(shareView, "itemView.share");
		shareView.setVisibility(View.GONE);
		TextView enlargeView = (TextView) view.findViewById(ViewIds.enlarge);
		Intrinsics.checkExpressionValueIsNotNull(enlargeView, "itemView.enlarge");
		enlargeView.setVisibility(View.GONE);
		// Both specs are UNSPECIFIED with size 0, so the view is measured at its own desired size,
		// and the GONE controls take no space.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.buildDrawingCache(false);
		Bitmap capture = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		// Both controls are set back to VISIBLE, whatever their visibility was before the call.
		ImageView shownShareView = (ImageView) view.findViewById(ViewIds.share);
		Intrinsics.checkExpressionValueIsNotNull(shownShareView, "itemView.share");
		shownShareView.setVisibility(View.VISIBLE);
		TextView shownEnlargeView = (TextView) view.findViewById(ViewIds.enlarge);
		Intrinsics.checkExpressionValueIsNotNull(shownEnlargeView, "itemView.enlarge");
		shownEnlargeView.setVisibility(View.VISIBLE);
		view.destroyDrawingCache();
		Intrinsics.checkExpressionValueIsNotNull(capture, "bitmap");
		Bitmap watermarked = Bitmap.createBitmap(capture.getWidth(), capture.getHeight(), capture.getConfig());
		Canvas canvas = new Canvas(watermarked);
		canvas.drawBitmap(capture, 0.0f, 0.0f, null);
		Bitmap waterMark = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
		Paint paint = new Paint();
		paint.setAlpha(50);
		int width = capture.getWidth();
		Intrinsics.checkExpressionValueIsNotNull(waterMark, "waterMark");
		// The icon is centered horizontally, then shifted 50 px right, with its bottom edge 100 px
		// above the image bottom. For a 1080x600 capture and a 192x192 icon it lands at x = 494, y
		// = 308, drawn with alpha 50 of 255.
		canvas.drawBitmap(waterMark, (width - waterMark.getWidth()) / 2.0f + 50.0f, capture.getHeight() - waterMark.getHeight() - 100.0f, paint);
		Intrinsics.checkExpressionValueIsNotNull(watermarked, "result");
		return watermarked;
	}

	/* Rethrows a checked exception without declaring it. */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
