/*
 * Routes several push and session callback interfaces onto one object whose untyped target field
 * is set by whichever constructor built it. That target may be a main-thread handler, a set, an
 * expiring pool, a session, a context, the push service or an activity helper. Each callback casts
 * target to the type it expects without checking, so an instance must only receive the callbacks
 * that match its target, or a ClassCastException follows. Ping handling and info reporting do not
 * run inline; they post tasks to a task dispatcher.
 */
package app.bootstrap;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.bridge.ActivityHelper;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.xiaomi.push.service.XMPushService;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;

public final class PushCallbackHandler
        implements ICallBackResultService, session.SessionOwner, messaging.PushListener, ChannelListener, ResultCallback {

    /**
     * Shared static slot, volatile so a write made on one thread is visible to readers on others;
     * nothing in this class assigns it.
     */
    public static volatile PushCallbackHandler instance;

    public Object target;

    public PushCallbackHandler(Object target) {
        this.target = target;
    }

    // Kind 7 holds an asynchronous main-thread handler; any other kind holds an empty set.
    public PushCallbackHandler(int kind) {
        switch (kind) {
            case 7:
                {
                    Looper mainLooper = Looper.getMainLooper();
                    Handler handler;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        handler = compat.HandlerFactory.createAsync(mainLooper);
                    } else {
                        // Older releases hide the asynchronous constructor, so it is reached by reflection.
                        try {
                            // Parameter types select the hidden constructor; the final true
                            // argument marks the handler asynchronous.
                            Class<?>[] types = {Looper.class, Handler.Callback.class, boolean.class};
                            handler = (Handler) Handler.class.getDeclaredConstructor(types)
                                    .newInstance(mainLooper, null, Boolean.TRUE);
                        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                            // Falls back to an ordinary synchronous handler, so construction still
                            // succeeds but posted messages are no longer exempt from
                            // synchronization barriers.
                            handler = new Handler(mainLooper);
                        } catch (InvocationTargetException e) {
                            // Unwraps the exception thrown by the constructor itself so callers
                            // see the real failure; runtime exceptions and errors are rethrown as
                            // they are, and checked causes are wrapped in a RuntimeException.
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            if (cause instanceof Error) {
                                throw (Error) cause;
                            }
                            throw new RuntimeException(cause);
                        }
                    }
                    target = handler;
                    return;
                }
            default:
                target = new LinkedHashSet<>();
                return;
        }
    }

    public PushCallbackHandler(int size, TimeUnit timeUnit) {
        // A null time unit throws here, before any pool is built.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(timeUnit, "timeUnit");
        target = new pooling.ExpiringPool(scheduling.TaskScheduler.DEFAULT, size, timeUnit);
    }

    @Override
    public void onSessionEnded(messaging.PushMessage message, boolean interrupted) {
        if (message instanceof messaging.PushMessageEvent event) {
            event.parentMessage.getRoot().close(false);
        }
        // Runs only after any event's root has been closed, and the session's listener is told
        // only if one is set.
        messaging.PushListener listener = ((session.PushSession) this.target).listener;
        if (listener != null) {
            listener.onSessionEnded(message, interrupted);
        }
    }

    @Override
    public boolean shouldProcess(messaging.PushMessage message) {
        session.PushSession session = (session.PushSession) this.target;
        messaging.PushMessage prev = session.current;

        boolean result;
        // The message that is already current in the session is never processed again. Any other
        // message is passed to the listener, and the answer is false when there is no listener.
        if (message == prev) {
            result = false;
        } else {
            // The cast assumes every non-current message is an event; any other subtype throws
            // ClassCastException. The two getClass calls serve only as null checks on the item and
            // on the session.
            messaging.PushMessageEvent evt = (messaging.PushMessageEvent) message;
            evt.item.getClass();
            session.getClass();
            messaging.PushListener listener = session.listener;
            result = (listener != null) ? listener.shouldProcess(message) : false;
        }
        return result;
    }

    public void reportInfo(com.xiaomi.push.service.G_2 config, TaskDispatcher dispatcher, boolean periodic) {
        // Flag 1, which defaults to true, gates all reporting.
        if (config.f(1, true)) {
            InfoReportTask task = new InfoReportTask();
            Context context = (Context) this.target;
            task.context = context;
            task.prefs = context.getSharedPreferences("mipush_extra", Context.MODE_PRIVATE);
            task.config = com.xiaomi.push.service.G_2.b(context);

            if (periodic) {
                // Interval comes from key 2 with a default of 86400 and is clamped to at least 60,
                // so a configured 30 becomes 60 while 3600 stays 3600.
                int interval = config.a(2, 86400);
                dispatcher.schedulePeriodic(task, Math.max(60, interval), 0);
            } else {
                dispatcher.schedule(task, 0);
            }
        }
    }

    @Override
    public void handlePing(Packet respPkt) {
        XMPushService service = (XMPushService) target;

        if (respPkt != null) {
            PacketHeader header = respPkt.header;
            // Only a ping reply on channel 0 takes this branch and posts a task of kind 3. It
            // returns even when offline, so the general path below never runs for such a reply.
            if (header.channelId == 0
                    && "PING".equals(header.command)) {
                if (NetworkState.isConnected(service)) {
                    long time = System.currentTimeMillis();
                    boolean wifi = ConnectivityInfo.isWifi(service);

                    PingResultTask recvTask = new PingResultTask(service, time, wifi, 3);

                    TaskDispatcher.getInstance(service).post(recvTask, 0);
                }
                return;
            }
        }

        // Every other packet, including null, posts a task of kind 1, but only while the network
        // is connected.
        if (!NetworkState.isConnected(service)) {
            return;
        }

        long time = System.currentTimeMillis();
        boolean wifi = ConnectivityInfo.isWifi(service);

        PingResultTask pingTask = new PingResultTask(service, time, wifi, 1);

        TaskDispatcher.getInstance(service).post(pingTask, 0);

    }

    @Override
    public void onRegister(int code, String token, String packageName, String extra) {
        // Only code 0 stores the token, stamped with the current time.
        if (code == 0) {
            ActivityHelper helper = (ActivityHelper) target;
            long time = System.currentTimeMillis();
            helper.activity.pushTokenStore.updateToken(token, time);
        }
    }

    /**
     * Push time, status, notification status, unregister and error results are all ignored.
     */
    @Override
    public void onSetPushTime(int code, String time) {
    }

    @Override
    public void onGetPushStatus(int code, int status) {
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
    }

    @Override
    public void onUnRegister(int code, String packageName, String extra) {
    }

    @Override
    public void onError(int code, String message, String packageName, String extra) {
    }

    /**
     * Leaves target null, so any callback that reads a field through it fails with a
     * NullPointerException.
     */
    public PushCallbackHandler() {
    }
}
