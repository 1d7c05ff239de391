/*
 * A task for TaskDispatcher that, when run, forwards its stored time, Wi-Fi flag and kind to
 * XMPushService.onPingResult.
 */
package app.bootstrap;

import com.xiaomi.push.service.XMPushService;

/**
 * Hands a ping result to the push service: when it came, whether over wifi, and its kind.
 */
public final class PingResultTask extends com.xiaomi.push.service.p_2 {
    public final XMPushService service;
    public final long time;
    public final boolean wifi;
    public final int kind;

    public PingResultTask(XMPushService service, long time, boolean wifi, int kind) {
        // kind is also passed to the base class constructor.
        super(kind);
        this.service = service;
        this.time = time;
        this.wifi = wifi;
        this.kind = kind;
    }

    @Override
    public String a() {
        // The label shows the kind and the time; for example, kind 1 at time 1000 gives "ping
        // result 1 at 1000".
        return "ping result " + this.kind + " at " + this.time;
    }

    @Override
    public void b() {
        this.service.onPingResult(this.time, this.wifi, this.kind);
    }
}
