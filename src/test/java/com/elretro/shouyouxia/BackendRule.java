package com.elretro.shouyouxia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshListView;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.sqlite.UserConstantTable;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.rules.ExternalResource;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the backend stand-in (stubs/backend, class backend.Backend) once per test JVM, and waits for the app's
 * replies. The backend is loaded through the system class loader, so every Robolectric sandbox talks to the same
 * server and sees the same state. Use as {@code @Rule public BackendRule backend = new BackendRule();} or call
 * {@link #start()}.
 */
public class BackendRule extends ExternalResource {
    @Override
    protected void before() {
        start();
        waitForGameListVersion();
    }

    /**
     * Waits until the application's InitiateGamesTask has saved the game list version into the one
     * UserConstantTable row. The task reads and saves that row on its own thread, so a change a test makes to the
     * row before then can be undone by the task's save.
     */
    public static void waitForGameListVersion() {
        waitFor(() -> UserConstantTable.userConstant().getGameListVersion() >= 0, 20000);
    }

    /**
     * The image loader is a process-wide singleton that keeps the first Application's configuration; each test
     * has an Application of its own, so the loader is let go for the next one to set up again.
     */
    @Override
    protected void after() {
        invoke("replyWithoutData", false);
        ImageLoader.getInstance().destroy();
    }

    public static void start() {
        invoke("startOnce");
    }

    /** The last SMS code the backend made for this phone, or null. */
    public static String lastCode(String phone) {
        return (String) invoke("lastCode", phone);
    }

    /** An operator's decision on the pending ID check or dailian upgrade of the user with this phone. */
    public static void review(String phone, boolean pass) {
        invoke("review", phone, pass);
    }

    /** The operator's next step on an order, through the static advance(id) of that backend service class. */
    public static void advance(String service, String id) {
        try {
            ClassLoader.getSystemClassLoader().loadClass("backend." + service).getMethod("advance", String.class).invoke(null, id);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a public static method of backend.Backend by name (arguments of JDK types only). */
    public static Object invoke(String name, Object... args) {
        try {
            Class<?> backend;
            try {
                backend = ClassLoader.getSystemClassLoader().loadClass("backend.Backend");
            } catch (ClassNotFoundException e) {
                backend = BackendRule.class.getClassLoader().loadClass("backend.Backend");
            }
            for (Method method : backend.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    return method.invoke(null, args);
                }
            }
            throw new IllegalArgumentException("backend.Backend has no " + name);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds; fails after timeoutMillis. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.nanoTime() + timeoutMillis * 1000000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("no reply within " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends one request through an app service and returns the reply's data; the backend must accept it (state 0). */
    public static String call(Consumer<ServiceListener> request) {
        final String[] data = new String[1];
        final Status[] status = new Status[1];
        request.accept((code, s, d) -> {
            status[0] = s;
            data[0] = d;
        });
        waitFor(() -> status[0] != null, 20000);
        assertEquals(data[0], 0, status[0].getState());
        return data[0];
    }

    /**
     * Registers a user with this phone and password through the app's UserInfoService (with the code the backend
     * made), logs in and stores the reply as the app's current user, as LoginActivity does.
     */
    public static User signUp(final String phone, String password) {
        final String md5 = Util.md5Util(password);
        final String[] data = new String[1];
        final Status[] status = new Status[1];
        UserInfoService service = new UserInfoService((code, s, d) -> { status[0] = s; data[0] = d; });
        service.register_validate(1, phone);
        waitFor(() -> status[0] != null, 20000);
        status[0] = null;
        service.register(2, phone, lastCode(phone), md5);
        waitFor(() -> status[0] != null, 20000);
        status[0] = null;
        service.login(31, phone, md5);
        waitFor(() -> status[0] != null, 20000);
        if (status[0].getState() != 0) {
            throw new AssertionError("login refused: " + status[0].getState());
        }
        return User.parseUserObject(data[0], md5, true);
    }

    /** A finger that goes down on the list at fromY, moves to toY and lifts. */
    public static void drag(PullToRefreshListView list, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 10, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** The list is scrolled to its end, then a finger pulls it further up, which loads the next page. */
    public static void pullUp(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(200);
        }
        drag(view, view.getHeight() - 10, view.getHeight() - 410);
    }
}
