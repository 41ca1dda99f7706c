/*
 * Headless fragment that launches one stored Intent for a result and passes the outcome on to a
 * dispatcher. The Intent arrives through the arguments and is read in onCreate. onResume starts it
 * with request code 24, or removes the fragment at once when there is no Intent. onActivityResult
 * forwards a matching result through the listener, which must be a ResultListenerAdapter or the
 * cast throws, and then removes the fragment.
 */
package app.activityresult;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class ActivityResultFragment extends Fragment {

    public Intent startIntent;

    public ResultListener listener;

    public interface ResultListener {
    }

    public ActivityResultFragment() {
        super();
        // Keeping the instance lets its fields, including the listener, survive activity
        // recreation while the launched activity is open.
        setRetainInstance(true);
    }

    public static ActivityResultFragment newInstance(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("INTENT_TO_START", intent);

        ActivityResultFragment fragment = new ActivityResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 24 && listener != null) {

            ((ResultListenerAdapter) listener)
                    .dispatcher
                    .dispatchResult(requestCode, resultCode, data);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            // Allowing state loss lets the removal go ahead even after the host has saved its
            // state.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            startIntent = getArguments().getParcelable("INTENT_TO_START");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (startIntent != null) {
            startActivityForResult(startIntent, 24, null);
        } else {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

}
