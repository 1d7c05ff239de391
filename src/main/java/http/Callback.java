package http;

import java.io.IOException;

import network.Call;

/** Hears the end of a requestManager request, on OkHttp's thread. */
public interface Callback {
    void onResponse(Call call, Response response);

    void onRequestFailure(Call call, IOException e);
}
