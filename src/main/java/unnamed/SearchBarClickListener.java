/*
 * Routes taps from the search bar by kind: 0 validates the plate, 1 clears the plate number, and 2
 * clears any error and then picks an image for the presenter. For image picking, a request is
 * built from the presenter's search fragment and both size fields are set to the presenter's
 * maxImageSize. If the request allows both sources, a dialog lets the user choose and
 * CameraGalleryPickListener is wired to its camera and gallery rows. Otherwise the request starts
 * directly. Results go to an ActivityResultLambda built on the same presenter.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.talrinor.platenumber.activities.main.components.SearchBarComponent;
import com.talrinor.platenumber.unofficial.R;

import app.ui.ids.ViewIds;
import app.main.ui.ActivityResultLambda;
import app.main.ui.SearchResultHandler;
import d.common.media.picker.ActionDelegate;
import d.common.media.picker.ImageFileResolver;
import app.util.DialogCancelListener;
import app.util.DialogClickListener;
import d.common.media.picker.source.ImageSource;

import kotlin.jvm.internal.Intrinsics;

public final class SearchBarClickListener implements View.OnClickListener {
    @Override
    public void onClick(View it) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    throw null;
                }
                SearchBarComponent searchBarComponent = (SearchBarComponent) this.target;
                searchBarComponent.clearError();
                // Without a presenter the tap only clears the error and picks nothing.
                SearchResultHandler presenter = SearchBarComponent.getPresenter(searchBarComponent);
                if (presenter != null) {
                    ImageFileResolver.Request request = ImageFileResolver.createCallback(presenter.searchFragment);
                    // The chained assignment gives size and targetSize the same limit.
                    request.size = request.targetSize = presenter.maxImageSize;
                    ActivityResultLambda resultLambda = new ActivityResultLambda(presenter);
                    if (request.kind == ImageSource.BOTH) {
                        // Let the user choose between camera and gallery
                        Activity activity = request.activity;
                        // One delegate is shared by the cancel listener, the cancel button and
                        // both row listeners, so every way out of the dialog goes through the same
                        // request and result lambda.
                        ActionDelegate delegate = new ActionDelegate(request, resultLambda);
                        if (activity == null) {
                            // A request without an activity fails the not-null check here, before
                            // any view is inflated.
                            Intrinsics.checkNotNullParameter(activity, "context");
                            throw null;
                        }
                        View customView = LayoutInflater.from(activity).inflate(R.layout.dialog_camera_gallery_picture, null);
                        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.aboutDialog)
                                .setTitle(R.string.title_choose_image_provider).setView(customView)
                                .setOnCancelListener(new DialogCancelListener(delegate))
                                .setNegativeButton(R.string.action_cancel, new DialogClickListener(delegate)).create();
                        // Touching outside the dialog won't close it. The user must pick a source,
                        // press cancel, or go back, which triggers the cancel listener.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setIcon(R.mipmap.ic_launcher);
                        dialog.show();
                        Intrinsics.checkExpressionValueIsNotNull(customView, "customView");
                        ((LinearLayout) customView.findViewById(ViewIds.lytCameraPick))
                                .setOnClickListener(new CameraGalleryPickListener(0, delegate, dialog));
                        ((LinearLayout) customView.findViewById(ViewIds.lytGalleryPick))
                                .setOnClickListener(new CameraGalleryPickListener(1, delegate, dialog));
                    } else {
                        // Any single source skips the chooser and launches straight away with the
                        // same result lambda.
                        request.start(resultLambda);
                    }
                }
                return;
            } else {
                ((SearchBarComponent) this.target).clearPlateNumber();
                return;
            }
        } else {
            SearchBarComponent.validatePlate((SearchBarComponent) this.target);
            return;
        }
    }

    public final int kind;

    public final Object target;

    /**
     * Target is cast to SearchBarComponent on each tap, so it must be one for every kind.
     */
    public SearchBarClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
