package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.ui.MainActivity;

import com.jeremyliao.livedatabus.LiveDataBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Helpers of the launcher's tab tests: lists of items for the travel API stand-in, the shown tab,
 * pulls on a refresh layout, the screen a click started and the app pointed away from the travel API
 * (a start without the server).
 */
public final class TabsKit {

    /** A JSON list of n items from a template, %1$d being the item's number (from 1 + offset). */
    public static String list(String template, int n, int offset) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 1; i <= n; i++) {
            out.append(i > 1 ? "," : "").append(String.format(template, i + offset));
        }
        return out.append("]").toString();
    }

    /** The launcher's fragment that is shown in its container. */
    public static Fragment shownTab(FragmentActivity activity) {
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.container_main_two && !f.isHidden()) {
                if (shown != null) throw new AssertionError("two tabs shown");
                shown = f;
            }
        }
        return shown;
    }

    /** A drag down (refresh) or up (load more) on a SmartRefreshLayout, its list scrolled to that end first; released. */
    public static void pull(View layout, boolean down) {
        layout();
        ((ViewGroup) layout).getChildAt(0).scrollBy(0, down ? -100000 : 100000);
        long t = SystemClock.uptimeMillis();
        float to = down ? 400 : 0;
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, to, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, to, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drops the LiveDataBus channels (and the observers of earlier tests' screens on them). */
    public static void clearBus() {
        try {
            Field channels = LiveDataBus.class.getDeclaredField("mChannels");
            channels.setAccessible(true);
            ((Map<?, ?>) channels.get(LiveDataBus.get())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the views lay out (the frame clock of the main looper moves on). */
    public static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The next screen started from the app, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets the screens started so far. */
    public static void nextStartedClear() {
        while (nextStarted() != null) {
            // drop
        }
    }

    /** Waits for the app to start this screen (other started screens are passed over); its intent. */
    public static Intent awaitStarted(Class<?> screen) {
        Intent[] found = new Intent[1];
        Await.until(() -> {
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the app as the launcher does and taps this entry of the home tab; the screen it opens. */
    public static Intent fromHome(int entry, Class<?> screen) {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(entry).performClick();
        return awaitStarted(screen);
    }

    /** Points the app's API at a closed port (on) or back at the stand-in (off). */
    public static void withoutServer(boolean on) {
        com.jalbenia.yixian.wisdomtravel.app.AppConfigKt.setTravelApiUrl(on ? "http://127.0.0.1:1/" : TravelApi.url());
        com.jalbenia.yixian.wisdomtravel.HttpManager.INSTANCE.getOutInstance();
    }
}
