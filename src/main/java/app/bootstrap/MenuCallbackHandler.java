/*
 * Implements several unrelated callback interfaces through a single untyped `target` field. Each
 * method casts `target` to the type it needs: a MenuPresenter for the menu callbacks, a WebBridge
 * for the HTTP callbacks, a String for getQuery and a HashMap for putAllValues. The constructor
 * chosen decides which methods can work. A method cast to a different type throws
 * ClassCastException. The HTTP callbacks report each failure path by posting a ServiceStopTask
 * with a distinct code (0, 1 or 2) to the activity's UI thread and showing a toast.
 */
package app.bootstrap;

import android.view.Window;

import androidx.work.impl.WorkDatabase;

import app.bridge.ServiceStopTask;
import app.bridge.WebBridge;

import com.duitalk.android.MainActivity;

import ui.MenuEntry;
import ui.MenuPresenter;

import sqlite.Event;
import sqlite.QueryProvider;

import app.ui.ToastHelper;

import menu.PushListener;
import menu.PushMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public final class MenuCallbackHandler implements Callback, QueryProvider, PushListener {

    /**
     * Lazily created by getInstance. It is volatile so that the double-checked locking there
     * publishes a fully built object to other threads.
     */
    public static volatile MenuCallbackHandler instance;
    /**
     * Its runtime type must match the methods this instance will receive; see the constructors
     * below.
     */
    public Object target;

    public MenuCallbackHandler() {
        this.target = new HashMap<>();
    }

    public MenuCallbackHandler(WorkDatabase workDatabase) {
        this.target = workDatabase;
    }

    public MenuCallbackHandler(Object menuPresenter) {
        this.target = menuPresenter;
    }

    public MenuCallbackHandler(String queryHelper) {
        this.target = queryHelper;
    }

    /**
     * `target` stays null. Methods that dereference it fail on this instance, and getQuery returns
     * null.
     */
    public MenuCallbackHandler(int ignored) {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from both creating one.
     */
    public static MenuCallbackHandler getInstance() {
        if (instance == null) {
            synchronized (MenuCallbackHandler.class) {
                if (instance == null) {
                    instance = new MenuCallbackHandler(0);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCloseMenu(PushMessage pushMessage, boolean wasVisible) {
        // When the closed menu is not its own root, the root is the one matched and closed
        // instead.
        PushMessage topSubMenu = pushMessage.getRoot();
        boolean switchingSubMenu = topSubMenu != pushMessage;
        PushMessage menuToClose = switchingSubMenu ? topSubMenu : pushMessage;

        MenuPresenter presenter = (MenuPresenter) this.target;
        MenuEntry[] items = presenter.items;
        // A null items array is treated as empty, so nothing is closed.
        int count = items != null ? items.length : 0;

        MenuEntry item = null;
        // Linear scan by reference equality. The first matching non-null entry wins.
        for (int i = 0; i < count; i++) {
            MenuEntry current = items[i];
            if (current != null && current.menu == menuToClose) {
                item = current;
                break;
            }
        }

        // If no entry refers to the menu, the callback does nothing.
        if (item != null) {
            if (switchingSubMenu) {
                // When switching, the entry is first re-pointed at the root menu and then always
                // closed with `true`, whatever `wasVisible` was.
                presenter.replaceItem(item.groupId, item, topSubMenu);
                presenter.closeItem(item, true);
            } else {
                presenter.closeItem(item, wasVisible);
            }
        }
    }

    @Override
    public boolean onOpenSubMenu(PushMessage pushMessage) {
        Window.Callback windowCallback;
        // Only a root menu notifies the window callback; submenus just return true.
        if (pushMessage == pushMessage.getRoot()) {
            MenuPresenter presenter = (MenuPresenter) this.target;
            // The notification needs three things: the menu must be showing, the window must have
            // a callback, and the presenter must not be suppressed.
            if (presenter.menuShowing && (windowCallback = presenter.window.getCallback()) != null && !presenter.suppressed) {
                windowCallback.onMenuOpened(108, pushMessage);
            }
        }
        // Returns true on every path, whether or not a notification was sent.
        return true;
    }

    @Override
    public void onFailure(Call call, IOException ioException) {
        // Transport-level failure: stop-task code 0.
        ioException.printStackTrace();
        WebBridge bridge = (WebBridge) this.target;
        ((MainActivity) bridge.activity).runOnUiThread(new ServiceStopTask(this, 0));
        ToastHelper.showToast((MainActivity) bridge.activity, "链接被限制访问");
    }

    @Override
    public void onEvent(Event event) {
    }

    @Override
    public String getQuery() {
        return (String) this.target;
    }

    @Override
    public void onResponse(Call call, final Response response) {
        WebBridge bridge = (WebBridge) this.target;
        try {
            // A null body or a read error throws here and is handled by the catch as code 2.
            String body = response.body().string();
            // Example: `{"obj":{"stat":1}}` does nothing. `{"obj":{"stat":0}}` posts code 1. A
            // non-JSON body, or one missing "obj" or "stat", throws JSONException and goes to code
            // 2.
            if (new JSONObject(body).getJSONObject("obj").getInt("stat") != 1) {
                ((MainActivity) bridge.activity).runOnUiThread(new ServiceStopTask(this, 1));
                ToastHelper.showToast((MainActivity) bridge.activity, "链接被限制访问");
            }
        } catch (Exception ignored) {
            ((MainActivity) bridge.activity).runOnUiThread(new ServiceStopTask(this, 2));
            ToastHelper.showToast((MainActivity) bridge.activity, "链接被限制访问");
        }
    }

    /**
     * Copies every entry into the HashMap held in `target`. Nulls, boxed scalars, Strings and
     * their boxed arrays are stored as they are. Primitive arrays are converted to boxed arrays.
     * Any other type throws IllegalArgumentException, and entries copied before it stay in the
     * map.
     */
    public void putAllValues(HashMap fromMap) {
        for (Object entryRaw : fromMap.entrySet()) {
            Map.Entry entry = (Map.Entry) entryRaw;
            // Keys must be Strings; any other key type throws ClassCastException.
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                ((HashMap) this.target).put(key, null);
                continue;
            }

            Class type = value.getClass();
            // Checks use exact class equality. A Short, a Character or a char[] value falls
            // through to the exception below.
            if (type != Boolean.class && type != Byte.class && type != Integer.class && type != Long.class
                    && type != Float.class && type != Double.class && type != String.class
                    && type != Boolean[].class && type != Byte[].class && type != Integer[].class
                    && type != Long[].class && type != Float[].class && type != Double[].class
                    && type != String[].class) {

                if (type == boolean[].class) {
                    boolean[] array = (boolean[]) value;
                    Boolean[] converted = new Boolean[array.length];
                    // Each primitive-array branch boxes element by element. For example, int[]{1,
                    // 2} becomes Integer[]{1, 2}.
                    for (int idx = 0; idx < array.length; ++idx) converted[idx] = array[idx];
                    ((HashMap) this.target).put(key, converted);
                } else if (type == byte[].class) {
                    byte[] array = (byte[]) value;
                    Byte[] converted = new Byte[array.length];
                    for (int idx = 0; idx < array.length; ++idx) converted[idx] = array[idx];
                    ((HashMap) this.target).put(key, converted);
                } else if (type == int[].class) {
                    int[] array = (int[]) value;
                    Integer[] converted = new Integer[array.length];
                    for (int idx = 0; idx < array.length; ++idx) converted[idx] = array[idx];
                    ((HashMap) this.target).put(key, converted);
                } else if (type == long[].class) {
                    long[] array = (long[]) value;
                    Long[] converted = new Long[array.length];
                    for (int idx = 0; idx < array.length; ++idx) converted[idx] = array[idx];
                    ((HashMap) this.target).put(key, converted);
                } else if (type == float[].class) {
                    float[] array = (float[]) value;
                    Float[] converted = new Float[array.length];
                    for (int idx = 0; idx < array.length; ++idx) converted[idx] = array[idx];
                    ((HashMap) this.target).put(key, converted);
                } else if (type == double[].class) {
                    double[] array = (double[]) value;
                    Double[] converted = new Double[array.length];
                    for (int idx = 0; idx < array.length; ++idx) converted[idx] = array[idx];
                    ((HashMap) this.target).put(key, converted);
                } else {
                    // Reached for unsupported types such as short[] or a List, with the key and
                    // class in the message.
                    throw new IllegalArgumentException("Key " + key + " has invalid type " + type);
                }
            } else {
                ((HashMap) this.target).put(key, value);
            }
        }
    }
}
