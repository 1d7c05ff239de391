// Stand-in for the Oppo push SDK's registration callback (the SDK is not served): the members
// PushCallbackHandler implements.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String token, String packageName, String extra);

    void onUnRegister(int code, String packageName, String extra);

    void onSetPushTime(int code, String time);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int code, String message, String packageName, String extra);
}
