package app.bridge;

import android.support.v4.media.NestedRegionHelper;
import android.support.v4.media.session.SessionScriptCaller;
import android.util.Base64;

import app.bridge2.DataUriFileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public final class PickedItemsTask implements Runnable {

    public final int kind;
    public final JSONArray jsonArray;
    public final ArrayList dataList;
    public final ActivityHelper host;

    public PickedItemsTask(ActivityHelper host, ArrayList list, JSONArray array, int kind) {
        this.kind = kind;
        this.host = host;
        this.dataList = list;
        this.jsonArray = array;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ArrayList<byte[]> images = this.dataList;
                try {
                    for (int i = 0; i < images.size(); i++) {
                        String base64Data = Base64.encodeToString(images.get(i), Base64.NO_WRAP);
                        String eventName = "receivePickedImage";
                        if (host.pendingFlag)
                            eventName = "receivePickedSticker";

                        SessionScriptCaller.callScript(host.activity.webView, eventName, NestedRegionHelper.escapeJsString(jsonArray.get(i).toString()), base64Data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            default:
                ArrayList<File> files = this.dataList;
                try {
                    for (int i = 0; i < files.size(); i++) {
                        SessionScriptCaller.callScript(host.activity.webView, "receivePickedDoc", NestedRegionHelper.escapeJsString(jsonArray.get(i).toString()), DataUriFileUtils.readBase64(files.get(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
}
