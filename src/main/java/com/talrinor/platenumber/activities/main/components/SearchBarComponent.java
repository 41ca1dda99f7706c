/*
 * Runs a plate-number search bar as a Fragment, with a text field and search, clear and camera
 * buttons that are wired up in onCreateView. In onAttach the host activity becomes the
 * SearchListener if it implements that interface, and a SearchResultHandler is built from it. A
 * search tap runs validatePlate, which either puts an error on the field or clears the error and
 * passes the typed text to onPlateSearch. Error changes and clears hand the field back through
 * onPlateInput. onCreateView must run before any method that touches the field or the buttons.
 */
package com.talrinor.platenumber.activities.main.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talrinor.platenumber.unofficial.R;
import com.google.android.material.textfield.TextInputEditText;

import app.main.ui.SearchResultHandler;
import unnamed.SearchBarClickListener;

import app.telemetry.Analytics;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class SearchBarComponent extends Fragment {
    /**
     * Opaque white tint for usable buttons; disabledColor is a translucent dark grey (alpha 150 of
     * 255) that dims them.
     */
    public static final int enabledColor = Color.argb(255, 255, 255, 255);
    public static final int disabledColor = Color.argb(150, 40, 40, 40);

    /**
     * Static entry point shaped like a Kotlin companion; its constructor ignores its argument, so
     * null is passed.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Built in onAttach from the listener's Analytics helper, this fragment and the listener; null
     * before then.
     */
    public SearchResultHandler presenter;
    public TextInputEditText plateNumber;
    public ImageButton cameraButton;
    public ImageButton searchButton;
    public ImageButton clearButton;

    /**
     * Null when the host activity does not implement SearchListener; each place that calls it here
     * checks for null and skips the call.
     */
    public SearchListener listener;

    public HashMap viewCache;

    public static final SearchResultHandler getPresenter(SearchBarComponent component) {
        return component.presenter;
    }

    public final SearchListener getListener() {
        return listener;
    }

    /**
     * The old contents are cleared before the new text is set.
     */
    public final void setPlateNumber(String text) {
        Editable editable = plateNumber.getText();
        if (editable != null) {
            editable.clear();
        }
        plateNumber.setText(text);
    }

    /**
     * Setting the error also reports the field to the listener, so the host sees the error state
     * at once.
     */
    public final void showError(String error) {
        plateNumber.setError(error);
        notifyListener();
    }

    public final void enableButtons() {
        enableButton(searchButton);
        enableButton(clearButton);
        enableButton(cameraButton);
    }

    public final void disableButtons() {
        disableButton(searchButton);
        disableButton(clearButton);
        disableButton(cameraButton);
    }

    /**
     * Tinting and unclickability go together, so a dimmed button also ignores taps.
     */
    public final void disableButton(ImageButton imageButton) {
        imageButton.setColorFilter(disabledColor);
        imageButton.setClickable(false);
    }

    public final void enableButton(ImageButton imageButton) {
        imageButton.setColorFilter(enabledColor);
        imageButton.setClickable(true);
    }

    // A plate shorter than four characters is not searched; it only gets an error once something was typed.
    public static final void validatePlate(SearchBarComponent component) {
        AppCompatEditText plateField = component.plateNumber;
        if (plateField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("plateNumber");
        }
        Editable text = plateField.getText();
        // A missing Editable counts as length zero and takes the too-short branch.
        int length = text != null ? text.length() : 0;
        // Example: "ABC" (3) shows the plate_longer error, an empty field shows nothing, and
        // "ABCD" (4) clears the error and searches for "ABCD".
        if (length < 4) {
            Activity activity = component.getActivity();
            // With no activity the error string cannot be loaded, so the tap does nothing.
            if (activity == null) return;
            AppCompatEditText typedField = component.plateNumber;
            if (typedField == null) {
                Intrinsics.throwUninitializedPropertyAccessException("plateNumber");
            }
            CharSequence typed = typedField.getText();
            if (typed != null && typed.length() > 0) {
                component.showError(activity.getString(R.string.plate_longer));
            }
            return;
        }
        // The old error is dropped before notifyListener, so the listener sees the field without
        // it, and only then does the search start.
        component.clearError();
        component.notifyListener();
        SearchListener searchListener = component.listener;
        if (searchListener == null) return;
        AppCompatEditText searchedField = component.plateNumber;
        if (searchedField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("plateNumber");
        }
        // The search text is the field's contents as typed, with no trimming or case change here.
        searchListener.onPlateSearch(String.valueOf(searchedField.getText()));
    }

    public final void clearPlateNumber() {
        Editable text = plateNumber.getText();
        if (text == null) return;
        text.clear();
    }

    public final void clearError() {
        plateNumber.setError(null);
    }

    /**
     * Passes the field itself rather than its text, so the listener can read both the contents and
     * the current error.
     */
    public final void notifyListener() {
        SearchListener searchListener = this.listener;
        if (searchListener == null) return;
        searchListener.onPlateInput(plateNumber);
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        SearchListener searchListener;
        // Only an activity that implements SearchListener becomes the listener; any other host
        // leaves it null and the bar runs without callbacks.
        if (activity instanceof SearchListener) {
            searchListener = (SearchListener) activity;
        } else {
            searchListener = null;
        }
        listener = searchListener;
        // With no listener, the handler gets null for both the Analytics helper and the listener.
        presenter = new SearchResultHandler(listener != null ? listener.getHelper() : null, this, listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.search_bar, container, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        View searchView = view.findViewById(R.id.search);
        Intrinsics.checkExpressionValueIsNotNull(searchView, "view.findViewById(R.id.search)");
        searchButton = (ImageButton) searchView;
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchBarComponent.validatePlate(SearchBarComponent.this);
            }
        });
        View clearView = view.findViewById(R.id.clear);
        Intrinsics.checkExpressionValueIsNotNull(clearView, "view.findViewById(R.id.clear)");
        clearButton = (ImageButton) clearView;
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the text, drops the error, reports the now empty field, then lets the
                // host reset its own state.
                clearPlateNumber();
                clearError();
                notifyListener();
                if (listener != null) {
                    listener.onClearRequested();
                }
            }
        });
        View pictureView = view.findViewById(R.id.picture);
        Intrinsics.checkExpressionValueIsNotNull(pictureView, "view.findViewById(R.id.picture)");
        cameraButton = (ImageButton) pictureView;
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera taps go to a new SearchBarClickListener built with the constant 2 and
                // this fragment on every tap.
                new SearchBarClickListener(2, SearchBarComponent.this).onClick(v);
            }
        });
        TextInputEditText plateNumber = (TextInputEditText) view.findViewById(R.id.plate);
        Intrinsics.checkExpressionValueIsNotNull(plateNumber, "view.findViewById(R.id.plate)");
        this.plateNumber = plateNumber;
        // Focus goes to the plate field as soon as the view is built, so typing can start at once.
        plateNumber.requestFocus();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view cache is emptied once the view hierarchy is gone.
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Implemented by the host activity, which onAttach finds by a type check.
     */
    public interface SearchListener {
        void onPlateInput(EditText plateNumber);

        void onPlateSearch(String plate);

        void onSearchStateChanged(boolean active);

        void onClearRequested();

        Analytics getHelper();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {}

        /**
         * Returns null when the R.id.search_bar slot is empty or holds another kind of fragment.
         */
        public final SearchBarComponent find(FragmentManager supportFragmentManager) {
            Fragment fragment = supportFragmentManager.findFragmentById(R.id.search_bar);
            return fragment instanceof SearchBarComponent ? (SearchBarComponent) fragment : null;
        }
    }
}
