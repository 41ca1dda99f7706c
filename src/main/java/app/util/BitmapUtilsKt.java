/*
 * Decoding runs in stages that depend on each other. A bounds-only pass supplies the raw size,
 * which fixes both the target size and a power-of-two sample size. A subsampled decode is then
 * redrawn through a scaling matrix into a bitmap of exactly the target size, and finally the EXIF
 * tag picks a rotation.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.exifinterface.media.ExifInterface;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;

public final class BitmapUtilsKt {
	/* Scales the image to fit into maxWidth x maxHeight and applies its EXIF orientation. */
	public static final Bitmap decodeSampledBitmap(File file, float maxWidth, float maxHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled, and the returned
		// bitmap is null.
		Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int height = options.outHeight;
		int width = options.outWidth;
		float ratio = ((float) width) / ((float) height);
		float maxRatio = maxWidth / maxHeight;
		if (((float) height) > maxHeight || ((float) width) > maxWidth) {
			// Fits by the limiting side: a 3000x4000 image into 1280x960 has ratio 0.75, below
			// 1.33, so it becomes 720x960. Images already inside the bounds keep their size.
			if (ratio < maxRatio) {
				width = (int) ((maxHeight / ((float) height)) * ((float) width));
				height = (int) maxHeight;
			} else if (ratio > maxRatio) {
				height = (int) ((maxWidth / ((float) width)) * ((float) height));
				width = (int) maxWidth;
			} else {
				width = (int) maxWidth;
				height = (int) maxHeight;
			}
		}
		int rawHeight = options.outHeight;
		int rawWidth = options.outWidth;
		int sampleSize = 1;
		if (rawHeight > height || rawWidth > width) {
			int halfHeight = rawHeight / 2;
			int halfWidth = rawWidth / 2;
			// Doubles while half the raw size still covers the target. For 3000x4000 to 720x960 it
			// goes 1, 2, 4, giving a decode of 750x1000, not below the target.
			while (halfHeight / sampleSize >= height && halfWidth / sampleSize >= width) {
				sampleSize *= 2;
			}
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16384];
		try {
			decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		} catch (OutOfMemoryError e) {
			// Running out of memory leaves decoded holding the null from the bounds pass, so the
			// check below throws.
			e.printStackTrace();
		}
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// outWidth and outHeight now describe the subsampled decode, so these factors map it onto
		// the target: 720/750 = 0.96 and 960/1000 = 0.96 in the example above.
		float scaleX = ((float) width) / ((float) options.outWidth);
		float scaleY = ((float) height) / ((float) options.outHeight);
		float divisor = (float) 2;
		float middleX = ((float) width) / divisor;
		float middleY = ((float) height) / divisor;
		Matrix matrix = new Matrix();
		matrix.setScale(scaleX, scaleY, middleX, middleY);
		if (bitmap == null) {
			Intrinsics.throwNpe();
			throw null;
		}
		Canvas canvas = new Canvas(bitmap);
		canvas.setMatrix(matrix);
		if (decoded == null) {
			Intrinsics.throwNpe();
			throw null;
		}
		// The decode is centered on the target's middle, and the matrix scales about that same
		// point, so the result fills the bitmap.
		canvas.drawBitmap(decoded, middleX - ((float) (decoded.getWidth() / 2)), middleY - ((float) (decoded.getHeight() / 2)), new Paint(Paint.FILTER_BITMAP_FLAG));
		decoded.recycle();
		try {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			// Only 90, 180 and 270 rotate; any other value, flips included, leaves the matrix at
			// identity.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Matrix rotation = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotation.postRotate(90.0f);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotation.postRotate(180.0f);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotation.postRotate(270.0f);
			}
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
