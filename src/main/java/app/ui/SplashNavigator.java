/*
 * Moves from the splash screen to MainActivity. run starts the main screen with a fade-in and
 * fade-out transition, then finishes the splash so Back does not return to it.
 */
package app.ui;

import android.content.Intent;

import com.talrinor.platenumber.activities.main.MainActivity;
import com.talrinor.platenumber.activities.splash.SplashScreen;
import com.talrinor.platenumber.unofficial.R;

public final class SplashNavigator implements Runnable {
    public final SplashScreen screen;

    public final void run() {
        Intent intent = new Intent(this.screen, MainActivity.class);
        this.screen.startActivity(intent);
        this.screen.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.screen.finish();
    }

    public SplashNavigator(SplashScreen screen) {
        this.screen = screen;
    }
}
