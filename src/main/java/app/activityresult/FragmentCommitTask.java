/*
 * A Runnable that adds the given result fragment to the activity's support fragment manager under
 * a fixed tag. Adding it starts the fragment lifecycle that launches its Intent.
 */
package app.activityresult;

import androidx.fragment.app.FragmentActivity;

import androidx.fragment.app.FragmentTransaction;

public class FragmentCommitTask implements Runnable {

    public final FragmentActivity activity;
    public final ActivityResultFragment fragment;

    public FragmentCommitTask(ResultDispatcher resultDispatcher,
                                      FragmentActivity activity,
                                      ActivityResultFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void run() {

        FragmentTransaction fragmentTransaction = activity
                .getSupportFragmentManager()
                .beginTransaction();

        fragmentTransaction.add(fragment, "ACTIVITY_RESULT_FRAGMENT_WEEEEE");
        // Runs the add synchronously, so the fragment is attached when run returns, even after
        // state has been saved.
        fragmentTransaction.commitNowAllowingStateLoss();
    }

}
