// Stand-in for Android's activity manager, which Robolectric lacks (there startActivity only records the intent): it
// opens the activities the app starts, pauses the one below, hands results back to the caller and destroys finished ones.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class ActivityHost {
    /** The back stack, bottom first. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for screens that are not the app's (system settings, the store ...). */
    public final List<Intent> systemScreens = new ArrayList<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final Set<Activity> paused = new HashSet<>();
    private Consumer<Activity> onOpen = a -> { };

    public ActivityHost onOpen(Consumer<Activity> onOpen) {
        this.onOpen = onOpen;
        return this;
    }

    /** The launcher intent of the manifest, as the home screen sends it. */
    public static Intent launcherIntent() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Opens the activity the intent names, as if it had been started from outside the app, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        T activity = (T) open(intent, null, -1);
        step();
        return activity;
    }

    /** Runs the main looper and the activity manager until the condition holds or the time is up. */
    public boolean runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            step();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** One turn: run what is due on the main looper, open started activities, close finished ones. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        List<IntentForResult> started;
        while (!(started = takeStarted()).isEmpty()) {
            Activity caller = top();
            for (IntentForResult s : started) open(s.intent, caller, s.requestCode);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            stack.remove(i);
            Activity caller = callers.remove(c.get());
            Integer requestCode = requestCodes.remove(c.get());
            if (caller != null && requestCode != null && requestCode >= 0 && !caller.isFinishing()) {
                shadowOf(caller).callOnActivityResult(requestCode, shadowOf(c.get()).getResultCode(),
                        shadowOf(c.get()).getResultIntent());
            }
            if (!paused.remove(c.get())) c.pause();
            c.stop().destroy();
            if (i == stack.size() && !stack.isEmpty() && !top().isFinishing() && paused.remove(top())) {
                stack.get(stack.size() - 1).resume();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Closes the open activities of a type, e.g. a library's permission screen still waiting when a run ends. */
    public void close(Class<? extends Activity> type) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!type.isInstance(stack.get(i).get())) continue;
            ActivityController<? extends Activity> c = stack.remove(i);
            if (!paused.remove(c.get())) c.pause();
            c.stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the app (Home): every open activity is paused and stopped, none destroyed. */
    public void leave() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (paused.add(c.get())) c.pause();
            c.stop();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intents started since the last look, oldest first (Robolectric hands out the newest first). */
    private static List<IntentForResult> takeStarted() {
        List<IntentForResult> started = new ArrayList<>();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            started.add(0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult());
        }
        return started;
    }

    private Activity open(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> type = activityClass(intent);
        if (type == null) {
            systemScreens.add(intent);
            return null;
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.get().isFinishing() && paused.add(below.get())) below.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        stack.add(c);
        if (caller != null) {
            callers.put(c.get(), caller);
            requestCodes.put(c.get(), requestCode);
        }
        c.setup();
        shadowOf(Looper.getMainLooper()).idle();
        onOpen.accept(c.get());
        return c.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null) return null;
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The texts a user sees in a window (an activity's or a dialog's decor view), in layout order. */
    public static List<String> visibleTexts(View window) {
        List<String> texts = new ArrayList<>();
        collect(window, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
