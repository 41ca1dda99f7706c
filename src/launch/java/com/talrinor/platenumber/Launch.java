package com.talrinor.platenumber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.navigation.NavigationView;
import com.talrinor.platenumber.unofficial.R;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (README "Start"): starts the launcher activity under Robolectric as
 * Android would, prints the screen, and plays the actions read from standard input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  public static void main(String[] args) {
    // JUnitCore runs this class as a test, so the Robolectric runner sets up the Android
    // environment that run() needs.
    Result result = JUnitCore.runClasses(Launch.class);
    // Any exception out of the app fails the test and is printed here with its stack trace. Exit
    // code 1 then marks the run as failed.
    result.getFailures().forEach(f -> System.out.println("crash: " + f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /**
   * This is static so the executor installed in run() and settle() share one count of AsyncTasks
   * that are queued but not yet finished.
   */
  private static final AtomicInteger busy = new AtomicInteger();
  private Activity activity;
  /**
   * This counts the toasts already printed. print() reports only the latest toast when the count
   * has grown, so several toasts in one step show as one.
   */
  private int toasts;

  @Test public void run() throws Exception {
    // AsyncTasks run on their own pool as usual; the count tells when the background work is done.
    ShadowPausedAsyncTask.overrideExecutor(task -> {
      // The count rises before the task is handed to the pool, so settle() never sees zero between
      // queueing and start.
      busy.incrementAndGet();
      AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> { try { task.run(); } finally { busy.decrementAndGet(); } });
    });
    Context app = RuntimeEnvironment.getApplication();
    open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    print();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    // The loop stops at the end of input or once the app finishes itself, for example after back
    // on its last activity.
    for (String line; (line = in.readLine()) != null && !activity.isFinishing(); ) {
      // A limit of 2 keeps the rest of the line whole as the argument. An empty line gives an
      // empty first word, which the case below skips.
      String[] words = line.trim().split("\\s+", 2);
      String arg = words.length > 1 ? words[1] : "";
      System.out.println("> " + line.trim());
      switch (words[0]) {
        case "tap": tap(arg); break;
        // "type <field> <text>": with no text, the field is cleared.
        case "type": { String[] a = arg.split("\\s+", 2); View v = find(a[0]);
          if (v instanceof EditText) ((EditText) v).setText(a.length > 1 ? a[1] : ""); else System.out.println("no such field: " + a[0]); break; }
        // The toolbar is looked for only in the activity's own window, not in its dialogs.
        case "menu": choose(((Toolbar) first(activity.getWindow().getDecorView(), v -> v instanceof Toolbar)).getMenu(), arg); break;
        case "drawer": choose(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu(), arg); break;
        case "back": back(); break;
        case "pick": pick(new File(arg)); break;
        // A screenshot changes nothing, so there is no settle or reprint.
        case "shot": shot(new File(arg)); continue;
        case "quit": return;
        case "": continue;
        default: System.out.println("unknown action; use tap, type, menu, drawer, back, pick, shot, quit");
      }
      settle();
      print();
    }
    if (activity.isFinishing()) System.out.println("(the app has closed)");
  }

  /** Starts an activity of the app as Android does, and lets it run. */
  private void open(Intent intent) throws Exception {
    // setup() drives create, start, resume and the first layout, as a launch does. The class comes
    // from the intent's component, so the intent must be explicit.
    activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    settle();
  }

  /** Runs the queued and background work, 1.1 s of the app's clock at least; follows activities it starts. */
  private void settle() throws Exception {
    // Work posted with delays of up to 1.1 s runs now.
    ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    shot(null); // a frame: views that animate while drawn (the drawer) move on
    // Background tasks post back to the main looper, and main work may start new tasks. The loop
    // waits until both are quiet at once, and the real sleep lets the pool threads run.
    while (busy.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    // Starts outside the app are only reported. The first start inside it becomes the current
    // activity, and the old activity's remaining starts are not read.
    for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
      if (next.getComponent() == null || !next.getComponent().getPackageName().equals(activity.getPackageName())) System.out.println("started (outside the app): " + next);
      else { open(next); return; }
    }
  }

  /** The shown windows of the current activity: its own first, then its dialogs and popups, the topmost last. */
  private List<View> windows() {
    View decor = activity.getWindow().getDecorView();
    List<View> shown = new ArrayList<>(List.of(decor));
    // A dialog's window carries the activity's token, and a popup's window carries the token of
    // the window it sits in.
    Set<IBinder> tokens = new HashSet<>(Arrays.asList(activity.getWindow().getAttributes().token, decor.getWindowToken()));
    for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
      if (w != decor && w.getVisibility() == View.VISIBLE && tokens.contains(((WindowManager.LayoutParams) w.getLayoutParams()).token)) {
        shown.add(w);
        // Windows come in the order they were added, so a popup over this window is met after it
        // and is taken too.
        tokens.add(w.getWindowToken());
      }
    }
    return shown;
  }

  /** The shown view with that id name, text or description, looked for from the top window down as taps reach them. */
  private View find(String key) {
    List<View> ws = windows();
    for (int i = ws.size() - 1; i >= 0; i--) {
      View found = first(ws.get(i), v -> key.equals(name(v))
          || (v instanceof TextView && key.equalsIgnoreCase(((TextView) v).getText().toString())) || key.equalsIgnoreCase(String.valueOf(v.getContentDescription())));
      // A window with neither flag is modal: touches never reach the windows below it, so the
      // search ends there even when nothing was found.
      if (found != null || (flags(ws.get(i)) & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) return found;
    }
    return null;
  }

  private static int flags(View window) { return ((WindowManager.LayoutParams) window.getLayoutParams()).flags; }

  /** The view's id name, if it has one from the resources (not a generated id). */
  private static String name(View v) {
    // Ids of 0 or less have no name. An id with no resource entry throws NotFoundException, which
    // is taken as no name.
    try { return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null; } catch (Resources.NotFoundException e) { return null; }
  }

  private void print() {
    System.out.println("== " + activity.getClass().getSimpleName());
    for (View w : windows()) {
      if (w != activity.getWindow().getDecorView()) System.out.println("-- window above:");
      print(w);
    }
    if (ShadowToast.shownToastCount() > toasts) {
      toasts = ShadowToast.shownToastCount();
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
  }

  private void print(View v) {
    // getGlobalVisibleRect is false when no part of the view is on screen.
    if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return; // hidden, or scrolled out of view
    String name = name(v) != null ? "[" + name(v) + "] " : "";
    if (v instanceof TextView) {
      TextView t = (TextView) v;
      // An empty EditText still prints its quotes, so empty fields are listed. The hint shows only
      // while the text is empty, as on screen.
      String s = (t.getText().length() > 0 || t instanceof EditText ? "\"" + t.getText() + "\"" : "")
          + (t.getHint() != null && t.getText().length() == 0 ? " hint \"" + t.getHint() + "\"" : "")
          + (t.getError() != null ? " error \"" + t.getError() + "\"" : "");
      if (!s.isEmpty()) System.out.println("  " + name + s.trim());
    } else if (v.isClickable() && (!name.isEmpty() || v.getContentDescription() != null)) {
      System.out.println("  " + name + (v.getContentDescription() != null ? "(" + v.getContentDescription() + ")" : "(button)"));
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
  }

  /** The first shown view in the tree that matches. */
  private static View first(View v, Predicate<View> match) {
    // A hidden parent hides its whole subtree.
    if (!v.isShown()) return null;
    if (match.test(v)) return v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = first(((ViewGroup) v).getChildAt(i), match);
      if (found != null) return found;
    }
    return null;
  }

  /** Chooses a menu item by its id name, as a tap on it does. */
  private static void choose(Menu menu, String name) {
    try {
      // The name is looked up in R.id. An unknown name throws NoSuchFieldException.
      menu.performIdentifierAction(R.id.class.getField(name).getInt(null), 0);
    } catch (ReflectiveOperationException e) {
      System.out.println("no such item: " + name);
    }
  }

  /** Clicks the view, or the clickable row or parent it sits in. */
  private void tap(String key) {
    View v = find(key);
    if (v == null) { System.out.println("no such view to tap: " + key); return; }
    // For a row of an AdapterView, the click goes through the list, so the item listener gets the
    // row's position and id. Otherwise the first clickable view, counting up from the found one,
    // gets the click.
    for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
      if (v.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        return;
      }
      if (v.isClickable()) { v.performClick(); return; }
    }
    System.out.println("nothing there takes a tap: " + key);
  }

  /** Back goes to the topmost window that takes keys. */
  private void back() {
    List<View> ws = windows();
    View top = ws.get(ws.size() - 1);
    // Windows flagged not focusable take no keys and are passed over.
    for (int i = ws.size() - 1; (flags(top) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0; ) top = ws.get(--i);
    if (top == activity.getWindow().getDecorView()) { activity.onBackPressed(); return; }
    // Down, then up, as a real key press.
    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  /** Answers the latest camera request (the file is the photo taken) or gallery request (the file is the one chosen). */
  private void pick(File file) throws IOException {
    ShadowActivity.IntentForResult request; // the latest comes first
    do request = shadowOf(activity).getNextStartedActivityForResult();
    while (request != null && !Arrays.asList(MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK).contains(request.intent.getAction()));
    if (request == null) { System.out.println("no camera or gallery request pending"); return; }
    Intent data = null; // the camera writes the photo where the request says and returns no data
    if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) data = new Intent().setData(Uri.fromFile(file.getAbsoluteFile()));
    else try (OutputStream out = activity.getContentResolver().openOutputStream(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
      Files.copy(file.toPath(), out);
    }
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
  }

  /** Draws the shown windows as the screen stacks them, dimming below a dialog; saves them to a PNG file if given. */
  private void shot(File file) throws IOException {
    View root = activity.getWindow().getDecorView();
    // The decor has no size before the first layout, and createBitmap throws on a zero width.
    if (root.getWidth() == 0) return;
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    for (View w : windows()) {
      WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
      // The dim covers everything drawn so far, that is the windows below. A dimAmount of 0.6
      // gives alpha 153.
      if (w != root && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
      Rect at = new Rect();
      // This places the window by its gravity and x/y offsets. For example, a centred dialog 600
      // px wide on a 1080 px screen starts at 240.
      Gravity.apply(lp.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, at);
      canvas.save();
      canvas.translate(at.left, at.top); w.draw(canvas);
      canvas.restore();
    }
    if (file == null) return;
    // PNG is lossless, so the quality of 100 has no effect.
    try (OutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    System.out.println("saved " + file);
  }
}
