/*
 * Shows the tapped card image in a zoomable dialog with a small legend line below it and an
 * optional ad banner. onClick builds a vertical LinearLayout holding a ZoomageView with the
 * clicked view's bitmap and a yellow italic caption. It then asks AdProvider for a banner for the
 * same layout and opens an AlertDialog whose OK button is a RemoveViewClickListener. That listener
 * gets the same ObjectRef that holds the banner, so it can detach the banner from the layout
 * before it dismisses the dialog.
 */
package app.car.list.holder;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ads.AdProvider;
import app.ui2.ToastMessages;

import com.talrinor.platenumber.unofficial.R;

import com.jsibbold.zoomage.ZoomageView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class LegendDialogClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
		Intrinsics.checkParameterIsNotNull(v, "v");
		Activity activity = VehicleAdapter.getActivity(adapter);
		LinearLayout container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		ZoomageView zoomImage = new ZoomageView(activity);
		zoomImage.setAdjustViewBounds(true);
		Resources resources = activity.getResources();
		Intrinsics.checkExpressionValueIsNotNull(resources, "context.resources");
		// The image is capped at 350 dp whatever the screen density.
		int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 350, resources.getDisplayMetrics());
		zoomImage.setMaxHeight(maxHeight);
		// Only an ImageView that shows a BitmapDrawable supplies a bitmap. Any other view or
		// drawable gives null, and the zoom view is left empty.
		ImageView image = (ImageView) (v instanceof ImageView ? v : null);
		Drawable drawable = image != null ? image.getDrawable() : null;
		BitmapDrawable bitmapDrawable = (BitmapDrawable) (drawable instanceof BitmapDrawable ? drawable : null);
		zoomImage.setImageBitmap(bitmapDrawable != null ? bitmapDrawable.getBitmap() : null);
		TextView textView = new TextView(activity);
		CharSequence text = activity.getText(R.string.car_legend_info);
		textView.setText(text.toString() + "\n\n");
		textView.setTextColor(Color.YELLOW);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0F);
		textView.setTypeface(null, Typeface.ITALIC);
		container.addView(zoomImage);
		container.addView(textView);
		// The ref is shared with RemoveViewClickListener. It stays null when creating the banner
		// throws, and in that case the OK handler has nothing to remove.
		ObjectRef ad = new ObjectRef();
		ad.element = null;

		// The banner is optional: a failure to create it only gets logged.
		try {
			ad.element = AdProvider.selector.getProvider().createBanner(activity, container, null);
		} catch (IllegalStateException e) {
			Log.e("auto-plate-number", "AdM issue sync", e);
		}

		// The title is the clicked view's tag, which VehicleAdapter sets to the card's image URL.
		// setCanceledOnTouchOutside(false) stops taps outside the dialog from closing it.
		AlertDialog dialog = new AlertDialog.Builder(activity, R.style.carDialog)
			.setPositiveButton("OK", new RemoveViewClickListener(ad, container))
			.setTitle(v.getTag().toString())
			.create();
		dialog.setCanceledOnTouchOutside(false);
		Resources activityResources = activity.getResources();
		Intrinsics.checkExpressionValueIsNotNull(activityResources, "activity.resources");
		// The content sits 32 dp below the title, converted to pixels for the current screen
		// density.
		int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 32, activityResources.getDisplayMetrics());
		dialog.setView(container, 0, topPadding, 0, 0);
		dialog.show();
		ToastMessages.INSTANCE.showZoomHintOnce(activity);
	}

	public LegendDialogClickListener(VehicleAdapter adapter) {
		this.adapter = adapter;
	}

	public final VehicleAdapter adapter;
}
