package zendalix.live.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app, as Android does it: starts the activities that the app
 * starts, keeps their back stack, delivers results to startActivityForResult callers, answers
 * permission requests, and runs the main looper in real time so that the feeds' threads get their
 * answers through. Intents for activities outside the app (browser, store, other apps) are kept in
 * {@link #outside}.
 */
public class Host {
    /** When false, a permission request is answered as a user who taps Deny would. */
    public boolean grantPermissions = true;
    public final List<Intent> outside = new ArrayList<>();
    final List<Entry> stack = new ArrayList<>();
    private final Map<Activity, Object> answeredPermissionRequests = new IdentityHashMap<>();

    static final class Entry {
        final ActivityController<? extends Activity> controller;
        Activity requester;
        int requestCode = -1;
        boolean paused;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * The app's System.exit ends its process, not the JVM: the host then drops its activities. An
     * Error, so that the app's own catch blocks don't go on as if exit had returned.
     */
    static final class ProcessExit extends Error {
        ProcessExit(int status) {
            super("the app's process exited with status " + status);
        }
    }

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkPermission(java.security.Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                if (StackWalker.getInstance().walk(frames -> frames.anyMatch(f -> f.getClassName().startsWith("zendalix.live.")
                        && !f.getClassName().startsWith("zendalix.live.host.")))) {
                    throw new ProcessExit(status);
                }
            }
        });
    }

    /** True when the app's process exited inside e; its activities are gone, as on a phone. */
    private boolean processExited(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ProcessExit) {
                stack.clear();
                answeredPermissionRequests.clear();
                return true;
            }
        }
        return false;
    }

    /** The launcher's intent for the app. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName("zendalix.live", "zendalix.live.activity.Main"));
        return intent;
    }

    /** Starts a declared activity as Android does for an explicit intent from outside the app. */
    public Activity launch(Intent intent) {
        // the device's shared storage is mounted, as on a phone (the app caches images there)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (stack.isEmpty()) startProviders();
        try {
            start(intent, null, -1);
        } catch (RuntimeException | Error e) {
            if (!processExited(e)) throw e;
        }
        settle();
        return top();
    }

    /** Android creates the app's declared content providers (Picasso's) when its process starts. */
    private static void startProviders() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        try {
            android.content.pm.ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers;
            for (int i = 0; providers != null && i < providers.length; i++) app.getContentResolver().acquireContentProviderClient(providers[i].authority).close();
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> type) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (type.isInstance(stack.get(i).activity())) return (T) stack.get(i).activity();
        }
        return null;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /** Runs the app for this long in real time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) step();
    }

    /** Runs the app until the condition holds or the time is up; returns the condition. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) return false;
            step();
        }
        return true;
    }

    /** Presses the device's back key on the top activity. */
    public void back() {
        try {
            top().onBackPressed();
        } catch (RuntimeException | Error e) {
            if (!processExited(e)) throw e;
        }
        settle();
    }

    void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } catch (RuntimeException | Error e) {
            if (!processExited(e)) throw e;
        }
        settle();
    }

    /** Does what the app asked of the host so far: starts, permission answers, finishes. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            try {
                changed = startRequested() | answerPermissions() | removeFinished();
            } catch (RuntimeException | Error e) {
                if (!processExited(e)) throw e;
            }
        }
    }

    private boolean startRequested() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent = app.getNextStartedActivity();
        if (intent == null) return false;
        Activity requester = top();
        int requestCode = -1;
        if (requester != null) {
            ShadowActivity.IntentForResult forResult = shadowOf(requester).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent == intent) {
                shadowOf(requester).getNextStartedActivityForResult();
                requestCode = forResult.requestCode;
            }
        }
        start(intent, requester, requestCode);
        return true;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity requester, int requestCode) {
        // The permission dialog is the host's part: answerPermissions answers the request.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) return;
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Not declared: " + component, e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().getClass() != type) continue;
                while (stack.size() > i + 1) destroy(stack.remove(stack.size() - 1));
                Entry existing = stack.get(i);
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    if (existing.stopped) existing.controller.restart();
                    existing.stopped = false;
                    existing.controller.newIntent(intent);
                    resume(existing);
                    return;
                }
                destroy(stack.remove(i));
                break;
            }
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) pause(below);
        Entry entry = new Entry(Robolectric.buildActivity(type, intent));
        entry.requester = requester;
        entry.requestCode = requestCode;
        stack.add(entry);
        entry.controller.setup();
        if (below != null) stop(below);
    }

    private static void pause(Entry entry) {
        if (entry.paused) return;
        entry.controller.pause();
        entry.paused = true;
    }

    private static void stop(Entry entry) {
        pause(entry);
        if (entry.stopped) return;
        entry.controller.stop();
        entry.stopped = true;
    }

    private static void resume(Entry entry) {
        if (entry.stopped) entry.controller.restart();
        if (entry.paused) entry.controller.resume();
        entry.paused = false;
        entry.stopped = false;
    }

    private boolean answerPermissions() {
        boolean answered = false;
        for (Entry entry : new ArrayList<>(stack)) {
            Activity activity = entry.activity();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || answeredPermissionRequests.get(activity) == request) continue;
            answeredPermissionRequests.put(activity, request);
            int[] results = new int[request.requestedPermissions.length];
            if (grantPermissions) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                java.util.Arrays.fill(results, -1);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            answered = true;
        }
        return answered;
    }

    private boolean removeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (!entry.activity().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            pause(entry);
            Entry now = wasTop && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
            if (now != null && now.stopped) {
                now.controller.restart();
                now.stopped = false;
            }
            if (entry.requestCode >= 0 && entry.requester != null && !entry.requester.isFinishing()) {
                ShadowActivity finished = shadowOf(entry.activity());
                shadowOf(entry.requester).callOnActivityResult(entry.requestCode, finished.getResultCode(), finished.getResultIntent());
            }
            if (now != null) resume(now);
            destroy(entry);
            return true;
        }
        return false;
    }

    private static void destroy(Entry entry) {
        stop(entry);
        entry.controller.destroy();
        // Android removes the windows that a destroyed activity leaves open: its dialogs
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            android.content.Context owner = dialog.getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) owner = ((android.content.ContextWrapper) owner).getBaseContext();
            if (owner == entry.activity() && dialog.isShowing()) dialog.dismiss();
        }
    }

    /**
     * Taps the visible view that shows this text, as a user would (on a dialog over the screen if
     * one shows): the view or its nearest clickable parent, else a list row through its list.
     * Returns false when no view shows it.
     */
    public boolean tap(String text) {
        View view = viewShowing((dialog() != null ? dialog().getWindow() : top().getWindow()).getDecorView(), text);
        if (view == null) return false;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        settle();
        return true;
    }

    private static View viewShowing(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewShowing(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dialog that is showing over the app, if any. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the dialog that is showing, or null. */
    public static String dialogMessage() {
        Dialog dialog = dialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The text that the visible screen shows: the top activity, then a dialog over it. */
    public String screenText() {
        StringBuilder text = new StringBuilder();
        Activity activity = top();
        if (activity == null) return "(the app has exited)\n";
        text.append("== ").append(activity.getClass().getSimpleName()).append(" ==\n");
        collect(activity.getWindow().getDecorView(), text);
        Dialog dialog = dialog();
        if (dialog != null) {
            text.append("== dialog ==\n");
            collect(dialog.getWindow().getDecorView(), text);
        }
        if (ShadowToast.getLatestToast() != null) {
            text.append("== last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence s = ((TextView) view).getText();
            if (s != null && s.toString().trim().length() > 0) text.append(s.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), text);
        }
    }

    /** Writes a PNG of the visible screen: the top activity and a dialog over it. */
    public void savePng(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The platform's network: sets whether a network is connected and sends the sticky
     * CONNECTIVITY_ACTION broadcast, as Android does when connectivity changes.
     */
    public void network(boolean connected) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(connected
                ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED)
                : null);
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        step();
    }
}
