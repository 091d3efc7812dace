/*
 * Checks what the SDK's reports send to the local test server, as the server receives them.
 * awaitRequest waits for a received request containing a given text, params parses its query, and
 * a JSON body is cut from the raw request text at the first " {". The tests cover the request,
 * success, failure and click reports for a fetched ad. They also cover third-party tracking URLs,
 * with their macros filled in and a click type that depends on install state and deep link. Last
 * come the offline case and VADLog's caller tag and debug switch.
 */
package com.vivo.ad;

import static com.vivo.ad.AdTestSupport.ad;
import static com.vivo.ad.AdTestSupport.ads;
import static com.vivo.ad.AdTestSupport.awaitRequest;
import static com.vivo.ad.AdTestSupport.context;
import static com.vivo.ad.AdTestSupport.params;
import static com.vivo.ad.AdTestSupport.url;
import static com.vivo.ad.AdTestSupport.waitFor;
import static com.vivo.ad.AdTestSupport.writeAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.vivo.ad.AdTestSupport.RecordingAd;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdInfo;
import com.vivo.mobilead.model.ThirdPartyEvent.AdEventType;
import com.vivo.mobilead.util.VADLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** Platform reports and third-party tracking URLs as the server sees them, and the log. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void setUp() throws Exception {
        AdTestSupport.start();
    }

    @Test
    public void platformReportsReachTheServerWithTheirIdsAndBodies() throws Exception {
        writeAds("reports", ads(ad("r1")));
        RecordingAd ad = new RecordingAd("reports");
        ad.fetchAD();
        // The request report (cfrom=213) goes out as soon as the fetch starts, carrying ptype 2,
        // the fetch's request id and the position.
        Map<String, String> request = params(awaitRequest("cfrom=213"));
        assertEquals("2", request.get("ptype"));
        assertEquals(ad.mRequestID, request.get("requestId"));
        assertEquals("reports", request.get("posId"));
        waitFor(() -> ad.ads != null);
        AdInfo info = ad.ads.get(0);

        // The success report is a POST (cfrom=214) whose query carries the ad's id, material ids,
        // dspid and the status passed in here. Its JSON body repeats the status next to source and
        // code.
        ad.reportADRequestSuccess(info, 1);
        String success = awaitRequest("cfrom=214");
        assertTrue(success.startsWith("POST /?"));
        Map<String, String> successParams = params(success);
        assertEquals("r1", successParams.get("id"));
        assertEquals("m-r1", successParams.get("materialids"));
        assertEquals("7", successParams.get("dspid"));
        assertEquals("1", successParams.get("status"));
        assertEquals(ad.mRequestID, successParams.get("requestId"));
        // indexOf finds the space before the body and +1 skips it, so parsing starts at the brace.
        JSONObject body = new JSONObject(success.substring(success.indexOf(" {") + 1));
        assertEquals("vendor", body.getString("source"));
        assertEquals("-99", body.getString("code"));
        assertEquals("1", body.getString("status"));

        // An explicit request id lets awaitRequest pick out this report alone; the query status is
        // 2 while the body status is 0, with the error message.
        ad.reportADRequestFailed(new AdError(108, "no ad", "req-failed"));
        String failure = awaitRequest("requestId=req-failed");
        assertEquals("2", params(failure).get("status"));
        JSONObject failureBody = new JSONObject(failure.substring(failure.indexOf(" {") + 1));
        assertEquals("0", failureBody.getString("status"));
        assertEquals("no ad", failureBody.getString("message"));

        // Passing true gives clickArea 2 (the banner image click elsewhere gives 1); the token
        // comes from the ad.
        ad.reportADClick(info, true);
        Map<String, String> click = params(awaitRequest("cfrom=212"));
        assertEquals("t-r1", click.get("token"));
        assertEquals("2", click.get("clickArea"));
        assertEquals("reports", click.get("posId"));
    }

    @Test
    public void trackingUrlsGetTheirMacrosAndTheClickType() throws Exception {
        // __TS__, __CLICK_TYPE__, __X__ and __Y__ are macros the SDK fills in; the event name is
        // appended per entry so click and show requests can be told apart.
        String track = url("/track?ts=__TS__&type=__CLICK_TYPE__&x=__X__&y=__Y__&event=");
        // A CLICK event must hit only the type 3 entry; the type 2 entry is the one hit later by
        // SHOW.
        JSONObject json = ad("tracked").put("trackUrls", new JSONArray()
                .put(new JSONObject().put("type", 3).put("url", track + "click").put("posId", "tracker-pos"))
                .put(new JSONObject().put("type", 2).put("url", track + "show").put("posId", "tracker-pos")));
        RecordingAd ad = new RecordingAd("tracking");
        long before = System.currentTimeMillis();

        ad.reportAdThirdPartyEvent(new AdInfo(json), AdEventType.CLICK, 12, 34);
        String web = awaitRequest("event=click");
        Map<String, String> webParams = params(web);
        assertEquals("3", webParams.get("type"));
        assertEquals("12", webParams.get("x"));
        assertEquals("34", webParams.get("y"));
        // The timestamp macro becomes the send time in milliseconds, so it cannot be earlier than
        // before.
        assertTrue(Long.parseLong(webParams.get("ts")) >= before);
        assertFalse(web.contains("requestId"));
        // Confirms the click did not also fire the show URL.
        assertFalse(server().contains("event=show"));

        // The same JSON is reused with fields added step by step: an app ad not installed gives 1,
        // installed gives 2, and installed with a deep link gives 3.
        json.put("interactionType", 2).put("appInfo", new JSONObject().put("packageName", "com.example.game"));
        assertEquals("1", clickTypeOf(ad, json));
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(context().getPackageManager()).installPackage(game);
        assertEquals("2", clickTypeOf(ad, json));
        json.put("deepLink", new JSONObject().put("url", "game://home").put("type", 1));
        assertEquals("3", clickTypeOf(ad, json));

        ad.reportAdThirdPartyEvent(new AdInfo(json), AdEventType.SHOW);
        // A SHOW event fills the click type macro with 0.
        assertEquals("0", params(awaitRequest("event=show")).get("type"));
    }

    private static String clickTypeOf(RecordingAd ad, JSONObject json) {
        // A fresh AdInfo is built each call, so each later change to json is seen; the click is at
        // 0, 0.
        ad.reportAdThirdPartyEvent(new AdInfo(json), AdEventType.CLICK, 0, 0);
        return params(awaitRequest("event=click")).get("type");
    }

    private static String server() {
        // Every raw request received so far as one string, for contains checks.
        return AdTestSupport.server.received.toString();
    }

    @Test
    public void nothingIsSentWithoutANetworkWhereBaseAdChecks() throws Exception {
        // With the network state set by setNetwork(-1, 0), only the show report goes out.
        AdTestSupport.setNetwork(-1, 0);
        RecordingAd ad = new RecordingAd("offline");
        AdInfo info = new AdInfo(ad("offline"));
        ad.reportADRequest("req-offline");
        ad.reportADRequestSuccess(info, 1);
        ad.reportADRequestFailed(new AdError(108, "no ad"));
        ad.reportADShow(info);

        // Waiting for the show report, then 300 ms more, gives the request and success reports,
        // called earlier, time to arrive if they were going to be sent.
        awaitRequest("cfrom=211");
        Thread.sleep(300);
        assertFalse(server().contains("cfrom=213"));
        assertFalse(server().contains("cfrom=214"));
    }

    @Test
    public void logNamesTheCallerAndKeepsDebugOffUntilAskedFor() {
        // A debug line before fullLog(true) is dropped; an error line is always logged, with a tag
        // built from a prefix, the calling class and method, and "(L:".
        VADLog.d("any", "debug before");
        VADLog.e("any", "an error");
        VADLog.fullLog(true);
        VADLog.d("any", "debug after");

        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.equals("debug before")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR && log.msg.equals("an error")
                && log.tag.startsWith("VivoADSDK.:ReportTest.logNamesTheCallerAndKeepsDebugOffUntilAskedFor(L:")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("debug after")));
    }
}
