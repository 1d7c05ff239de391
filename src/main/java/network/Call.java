package network;

/** The requestManager's request, as OkHttp runs it. */
public final class Call {
    public final okhttp3.Call call;

    public Call(okhttp3.Call call) {
        this.call = call;
    }
}
