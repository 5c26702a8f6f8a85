/*
 * Turns each EventRecord into a protobuf EventObject and wraps it as the single event of an
 * SdkEventsRequest tagged with the record's media id. It posts that request with the shared OkHttp
 * client without waiting for the answer. A failed or non-2xx send is logged and the event is
 * dropped, with no retry. Separately, recordFill logs each load's fill and keeps its request in a
 * bounded queue under the singleton's lock.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.group.entities.DirichletSdk$EventObject;
import com.tapsdk.tapad.group.entities.DirichletSdk$SdkEventsRequest;
import com.tapsdk.tapad.group.utils.DirichletADLogger;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the mediation's ad events to its server (one request per event, in the background), and
 * keeps the fills of its loads (request, space, number of ads) for the fill report.
 */
public final class AdEventReporter2 {
    public static final String EVENTS_URL = "https://config-api.example/sdk-config/sdk_events";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AdEventReporter2 instance = new AdEventReporter2();
    /** The latest fills, oldest first; at most 50 are kept. */
    public final ArrayDeque<AdRequest> fills = new ArrayDeque<>();

    public static AdEventReporter2 getInstance() {
        return instance;
    }

    /**
     * synchronized guards the deque, which is not thread-safe on its own. Example: with 50 fills
     * kept, a 51st is appended and then the oldest is removed, leaving 50.
     */
    public synchronized void recordFill(AdRequest request, int adsCount, String extra) {
        DirichletADLogger.i("填充：" + request.requestId + ", 广告位 " + request.spaceId + ", " + adsCount + " 个, " + extra);
        fills.addLast(request);
        if (fills.size() > 50) {
            fills.removeFirst();
        }
    }

    public void report(EventRecord record) {
        // Events that belong to no load go out with an empty request id.
        send(record, "");
    }

    /** An event that belongs to a load (the fill): sent with the load's request id. */
    public void reportWithRequest(AdRequest request, EventRecord record) {
        // A null request also yields an empty request id instead of failing.
        send(record, request == null ? "" : request.requestId);
    }

    private void send(EventRecord record, String requestId) {
        GeneratedMessageLite.Builder event = DirichletSdk$EventObject.newBuilder();
        // The static setters write straight into the builder's instance message, so every field
        // must be set before event.build() is called below.
        DirichletSdk$EventObject object = (DirichletSdk$EventObject) event.instance;
        DirichletSdk$EventObject.setEventType(object, record.eventType.getNumber());
        DirichletSdk$EventObject.setRequestId(object, requestId);
        DirichletSdk$EventObject.setTrackId(object, record.trackId);
        DirichletSdk$EventObject.setSpaceKey(object, record.spaceKey);
        DirichletSdk$EventObject.setSpaceId(object, record.spaceId);
        DirichletSdk$EventObject.setNetworkSpaceId(object, record.networkSpaceId);
        DirichletSdk$EventObject.setNetworkType(object, record.networkType.getValue());
        DirichletSdk$EventObject.setPrice(object, record.price);
        DirichletSdk$EventObject.setBbb(object, record.bbb);
        DirichletSdk$EventObject.setLevel(object, record.level);
        DirichletSdk$EventObject.setRequestOffset(object, record.requestOffset);
        DirichletSdk$EventObject.setWinOffset(object, record.winOffset);
        DirichletSdk$EventObject.setFillTime(object, record.fillTime);
        DirichletSdk$EventObject.setStartRequestTime(object, record.startRequestTime);
        DirichletSdk$EventObject.setTimestamp(object, record.timestamp);
        DirichletSdk$EventObject.setAdnTrackId(object, record.adnTrackId);
        DirichletSdk$EventObject.setMinaId(object, record.minaId);
        // A null extra is sent as an empty string.
        DirichletSdk$EventObject.setExtra(object, record.extra == null ? "" : record.extra);
        GeneratedMessageLite.Builder batch = DirichletSdk$SdkEventsRequest.newBuilder();
        DirichletSdk$SdkEventsRequest.setMediaId((DirichletSdk$SdkEventsRequest) batch.instance, record.mediaId);
        // Each batch holds exactly one event, so each record costs one HTTP call.
        DirichletSdk$SdkEventsRequest.addEvents((DirichletSdk$SdkEventsRequest) batch.instance, (DirichletSdk$EventObject) event.build());

        String url = HttpUtil.buildUrl(EVENTS_URL, new HashMap<>());
        Request.Builder request = new Request.Builder().url(url)
                .post(RequestBody.create(batch.build().toByteArray(), MediaType.get("application/x-protobuf")));
        // addHeaders is given the final URL together with the builder, so it has to run after
        // buildUrl and before build().
        RequestContext.addHeaders(url, request);
        // enqueue returns at once; the callbacks run on OkHttp's dispatcher threads, not on the
        // caller's thread.
        NetworkManager.getInstance().okHttpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DirichletADLogger.e("事件上报失败：" + record.eventType + ", " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    DirichletADLogger.e("事件上报失败：" + record.eventType + ", HTTP " + response.code());
                }
                // The response is closed on both paths, which releases the connection; its body is
                // never read.
                response.close();
            }
        });
    }
}
