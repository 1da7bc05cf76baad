package com.obvizo.mygoodbarber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.login.LoginActivity;
import com.obvizo.mygoodbarber.splash.MyGBSplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric as a user would: opens each screen the app starts. */
public final class AppDriver {

    private static final long QUIET_MILLIS = 1500;
    private static final long TIMEOUT_MILLIS = 20000;

    static {
        // Robolectric's native graphics set up on the test thread before any background thread
        // decodes an image: a first use from a background thread sometimes aborts the JVM
        // ("JniConstants: Class not found: java/nio/FloatBuffer").
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    private AppDriver() {
    }

    /** Starts the launcher and returns the screen that the app settles on. */
    public static Activity launch() {
        return follow(Robolectric.buildActivity(MyGBSplashScreenActivity.class).setup().get());
    }

    /** Logs in on a new log-in screen and returns the screen that the app settles on. */
    public static Activity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_id)).setText(email);
        ((EditText) login.findViewById(R.id.account_pwd)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return follow(login);
    }

    /**
     * Lets background work finish and opens each activity the app starts, until nothing new has
     * started for a while; returns the last screen opened (or {@code current}).
     */
    public static Activity follow(Activity current) {
        Activity screen = current;
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + TIMEOUT_MILLIS;
        while (System.currentTimeMillis() - quietSince < QUIET_MILLIS && System.currentTimeMillis() < deadline) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ComponentName component = next == null ? null : next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                screen = Robolectric.buildActivity(activityClass(component), delivered(next)).setup().get();
                quietSince = System.currentTimeMillis();
            }
        }
        return screen;
    }

    /** Recreates the screen, as a rotation does, and returns the new one. */
    public static Activity recreate(Activity screen) {
        screen.recreate();
        idle();
        return ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(screen), "controller")).get();
    }

    /** Runs the main looper until {@code condition} holds; fails after the timeout. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            idle();
        }
    }

    /** The texts the screen shows, one visible view a line, fields as [hint: text]. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The texts the view shows, as {@link #describe(Activity)} lists them. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.append('[').append(field.getHint() == null ? "" : field.getHint()).append(": ").append(field.getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /** The intent as the system delivers it to another activity: through a Parcel. */
    public static Intent delivered(Intent sent) {
        Parcel parcel = Parcel.obtain();
        try {
            sent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent intent = Intent.CREATOR.createFromParcel(parcel);
            intent.setExtrasClassLoader(AppDriver.class.getClassLoader());
            return intent;
        } finally {
            parcel.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ComponentName component) {
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
