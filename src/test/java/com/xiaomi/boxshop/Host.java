package com.xiaomi.boxshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.xiaomi.shop.util.UserClickStatistic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the TV box's part for the app under Robolectric: starts the Application and the launcher
 * activity, keeps the stack of activities, runs the services the app starts, lets posted and
 * delayed work run as time passes, delivers remote keys to the focused window and takes pictures
 * of the screen. The launcher (StartApp) and the tests drive the app through it.
 */
public final class Host {
    /** Thrown where the app calls System.exit while it handles a key. */
    @DoNotInstrument
    public static class ExitException extends SecurityException {
    }

    /** Turns the app's System.exit into an ExitException; plain code, so that no check recurses. */
    @DoNotInstrument
    private static final class ExitTrap extends SecurityManager {
        /**
         * Empty, so every other check passes, including setSecurityManager when the next start
         * installs a new trap.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Outside a key press, exit is let through.
            if (sPressing) {
                throw new ExitException();
            }
        }
    }

    /** True while a key is delivered: System.exit then ends the app, not the test JVM. */
    private static volatile boolean sPressing;

    /**
     * Bottom to top: the last controller is the activity on screen.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ServiceController<? extends Service>> mServices = new ArrayList<>();
    /**
     * Start ids count up across all services of this host, from 1.
     */
    private int mServiceStartId;
    /**
     * Set once the app has called System.exit during a key; press and describe then do nothing.
     */
    public boolean exited;

    private Host() {
    }

    /** Starts the activity the manifest marks MAIN/LAUNCHER, as the box's home screen does. */
    public static Host launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the app on the given activity intent (what another app's startActivity would do). */
    @SuppressWarnings("removal")
    public static Host start(Intent intent) {
        // A box driven by a remote is not in touch mode, so views take focus as they do with keys.
        instrumentation().setInTouchMode(false);
        // Newer JVMs accept this only when started with java.security.manager=allow.
        System.setSecurityManager(new ExitTrap());
        // Runs before the new app boots, so the only schedules left are those of earlier boots.
        dropEarlierBoots();
        Host host = new Host();
        host.open(intent);
        host.settle();
        return host;
    }

    /**
     * Each test boots a new box, but this JVM keeps the statistics timer of every earlier boot:
     * only the newest schedule, this boot's, stays.
     */
    private static void dropEarlierBoots() {
        try {
            // Reads the private field by name: renaming sExecutor in UserClickStatistic makes
            // every start fail.
            Field field = UserClickStatistic.class.getDeclaredField("sExecutor");
            field.setAccessible(true);
            ScheduledThreadPoolExecutor timer = (ScheduledThreadPoolExecutor) field.get(null);
            ScheduledFuture<?> newest = null;
            for (Runnable task : timer.getQueue()) {
                ScheduledFuture<?> schedule = (ScheduledFuture<?>) task;
                // The longest remaining delay marks the newest schedule; this holds only while
                // every boot schedules the same delay.
                if (newest == null || schedule.getDelay(TimeUnit.MILLISECONDS) > newest.getDelay(TimeUnit.MILLISECONDS)) {
                    newest = schedule;
                }
            }
            for (Runnable task : timer.getQueue()) {
                if (task != newest) {
                    ((ScheduledFuture<?>) task).cancel(false);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Instrumentation instrumentation() {
        try {
            // Fails with IllegalStateException when androidx.test is not on the test classpath.
            return (Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                    .getMethod("getInstrumentation").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        // Keeps Android's order: the old top loses focus and pauses, the new one is created,
        // started and resumed, then the old one stops.
        if (!mStack.isEmpty()) {
            focusWindow(top(), false);
            mStack.get(mStack.size() - 1).pause();
        }
        try {
            // Needs an explicit intent that names its component.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent()
                    .getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            if (mStack.size() > 0) {
                mStack.get(mStack.size() - 1).stop();
            }
            mStack.add(controller);
            focusWindow(controller.get(), true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void focusWindow(Activity activity, boolean focused) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // Null until the window is attached.
        if (root != null) {
            root.windowFocusChanged(focused);
        }
    }

    public Activity top() {
        // Null once every activity has finished.
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /** The dialog showing over the top activity, if any. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog made on an activity keeps it as the base of its themed context.
        return dialog != null && dialog.isShowing() && (dialog.getOwnerActivity() == top()
                || ((ContextWrapper) dialog.getContext()).getBaseContext() == top()) ? dialog : null;
    }

    private View window() {
        Dialog dialog = dialog();
        // Keys and focus go to a dialog's window while one shows over the top activity.
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    public View focus() {
        return top() == null ? null : window().findFocus();
    }

    /** One press of a remote key (down and up) on the focused window, then lets the app settle. */
    public void press(int keyCode) {
        if (exited || top() == null) {
            return;
        }
        ViewRootImpl root = window().getViewRootImpl();
        if (dialog() != null) {
            // The dialog's window gets focus before keys go to it, as when a dialog opens on a
            // device.
            root.windowFocusChanged(true);
        }
        // Reset in finally, even when the exit is trapped.
        sPressing = true;
        try {
            // The view root queues the keys; the app handles them while it settles.
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            settle();
        } catch (ExitException e) {
            // The stack stays as it was; only press and describe look at this flag.
            exited = true;
        } finally {
            sPressing = false;
        }
    }

    /**
     * Runs what the app asked for until it is quiet: started activities open on top, finished
     * ones go, started services handle their intents, and the main looper's clock follows real
     * time so delayed posts run when their time comes. Quiet is half a second with nothing to do
     * or due; ten seconds bound the wait.
     */
    public void settle() {
        Looper looper = Looper.getMainLooper();
        long start = System.currentTimeMillis();
        long last = start;
        long quietSince = start;
        // Ends after 500 ms with nothing run or due, or after 10 s in all. With 20 ms rounds,
        // quiet means about 25 idle rounds in a row.
        while (last - quietSince < 500 && last - start < 10000) {
            long now = System.currentTimeMillis();
            // Moves the clock by the real time since the last round; the first round moves it by
            // 0.
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
            last = now;
            // Due tasks run a bounded batch at a time, so work that posts itself again each frame
            // (a gallery's fling) moves on with the clock instead of holding the loop.
            for (int i = 0; i < 1000 && !shadowOf(looper).isIdle(); i++) {
                shadowOf(looper).runOneTask();
            }
            // Starting a service or opening or closing a screen runs the looper until nothing is due,
            // with the clock standing still: while such work is still due, those wait for a later round.
            if (!shadowOf(looper).isIdle() || step() || busy()) {
                // Anything that ran, opened, closed or is still due starts the quiet period over.
                quietSince = now;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Keeps the interrupt flag and returns before the app has settled.
                return;
            }
        }
    }

    /** Background work of the app's AsyncTasks still running. */
    private static boolean busy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both running tasks and queued ones count as busy.
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** Lets the given time pass on the box (posted work due in it runs). */
    public void pass(long millis) {
        // The clock jumps first, so posts due within millis run in the settle that follows.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        settle();
    }

    @SuppressWarnings("unchecked")
    private boolean step() {
        boolean worked = false;
        Intent started;
        // Activities open in the order they were started, each on top of the last.
        while ((started = shadowOf(mApp).getNextStartedActivity()) != null) {
            open(started);
            worked = true;
        }
        while ((started = shadowOf(mApp).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(started.getComponent()
                        .getClassName());
                // Creates the service and delivers one start with flags 0; it is kept until it
                // stops itself.
                mServices.add(Robolectric.buildService(cls, started).create().startCommand(0, ++mServiceStartId));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            worked = true;
        }
        // Walks backwards so that remove(i) skips no entry.
        for (int i = mServices.size() - 1; i >= 0; i--) {
            if (shadowOf(mServices.get(i).get()).isStoppedBySelf()) {
                mServices.remove(i).destroy();
                worked = true;
            }
        }
        // A loop, because several activities can finish at once; each pause comes before the one
        // below resumes, and stop and destroy come after.
        while (!mStack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> gone = mStack.remove(mStack.size() - 1);
            gone.pause();
            if (!mStack.isEmpty()) {
                // restart brings the stopped activity back through onRestart and onStart before it
                // resumes.
                mStack.get(mStack.size() - 1).restart().resume();
                focusWindow(top(), true);
            }
            gone.stop().destroy();
            worked = true;
        }
        return worked;
    }

    /**
     * Writes a picture of the screen: the top activity's window and each showing window the app
     * added after it (dialogs, popups), in order, each at the place its layout params give it.
     */
    public void screenshot(File png) throws IOException {
        View decor = top().getWindow().getDecorView();
        // The picture takes the size of the activity's window; parts of other windows outside it
        // are cut off.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        // Private lists of WindowManagerGlobal, in parallel: the view at an index goes with the
        // params at that index.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(),
                "mParams");
        // Starts at the activity's own window, so windows of activities below it are left out.
        for (int i = views.indexOf(decor); i < views.size(); i++) {
            View view = views.get(i);
            if (view.getVisibility() == View.VISIBLE) {
                WindowManager.LayoutParams lp = params.get(i);
                Rect place = new Rect();
                // Places the window's size on the screen by its gravity, moved by its x and y
                // offsets.
                Gravity.apply(lp.gravity, view.getWidth(), view.getHeight(), screen, lp.x, lp.y, place);
                canvas.save();
                canvas.translate(place.left, place.top);
                view.draw(canvas);
                canvas.restore();
            }
        }
        // Creates missing folders; the result is not checked.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** "Activity, focus: view" for the activity on top and the focused view. */
    public String describe() {
        if (exited || top() == null) {
            return "the app has ended";
        }
        View focus = focus();
        String name = focus == null ? "none" : focus.getClass().getSimpleName();
        if (focus != null && focus.getId() != View.NO_ID) {
            // Adds the id's entry name, e.g. "button" for R.id.button.
            name += " " + focus.getResources().getResourceEntryName(focus.getId());
        }
        return top().getClass().getSimpleName() + (dialog() != null ? " + dialog" : "") + ", focus: " + name;
    }
}
