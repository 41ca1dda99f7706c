package app.activityresult;

import androidx.fragment.app.FragmentActivity;

import c.k.a.w;

/**
 * Keeps strong references to the activity and the fragment until run.
 */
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

        w fragmentTransaction = activity
                .getSupportFragmentManager()
                .a();

        // The fragment is added under this exact tag string.
        fragmentTransaction.a(fragment, "ACTIVITY_RESULT_FRAGMENT_WEEEEE");
        // This cast throws ClassCastException unless the returned object is a c.k.a.a_2.
        c.k.a.a_2 backStackRecord = (c.k.a.a_2) fragmentTransaction;
        backStackRecord.c();
        backStackRecord.a.b(backStackRecord, true);
    }

}
