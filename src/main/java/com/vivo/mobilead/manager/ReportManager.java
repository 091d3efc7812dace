package com.vivo.mobilead.manager;

import com.vivo.mobilead.net.HttpUtil;
import com.vivo.mobilead.report.ReportEvent;
import com.vivo.mobilead.util.ThreadPoolHelper;
import com.vivo.mobilead.util.VADLog;

import java.util.HashMap;
import java.util.Map;

/** Sends report events off the caller's thread. */
public class ReportManager {
    private static final String TAG = "ReportManager";
    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * A GET, or a POST of the event's JSON body when it has one. Platform events carry their
     * requestId and posId; URLs on the default server go to the configured one.
     */
    public void report(final ReportEvent event) {
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                String url = event.getUrl();
                if (url.startsWith(ConfigManager.DEFAULT_SERVER)) {
                    url = ConfigManager.getServer() + url.substring(ConfigManager.DEFAULT_SERVER.length());
                }
                if (event.getType() != ReportEvent.TYPE_THIRD_PARTY) {
                    Map<String, String> ids = new HashMap<String, String>();
                    ids.put("requestId", event.getRequestId());
                    ids.put("posId", event.getPosId());
                    url = ReportEvent.buildUrl(url, ids);
                }
                try {
                    HttpUtil.request(url, event.getJsonBody());
                } catch (Exception e) {
                    VADLog.w(TAG, "report failed: " + url, e);
                }
            }
        });
    }
}
