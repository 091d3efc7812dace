/*
 * Base class for one kind of ad slot. It fetches ad lists on a thread pool with an optional
 * timeout and filters them against the subclass's declared ad type and a set of validity rules. It
 * then posts either fetchADSuccess or fetchADFailure through MainHandler. It also downloads ad
 * material with a timeout, and routes clicks through a deep link first, then to the browser, the
 * app or a landing page. Its report methods build parameter maps into ReportEvents that all pass
 * through reportEvent, which stamps mPosID. Each fetchAD replaces the shared mRequestID, and the
 * fetch callbacks keep the id captured when that fetch began. Subclasses supply getAdType,
 * getReportAdType and, optionally, the two timeouts.
 */
package com.vivo.ad;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.model.AdAppInfo;
import com.vivo.ad.model.AdDeepLink;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdInfo;
import com.vivo.ad.model.AdMarkInfo;
import com.vivo.ad.model.AdMaterial;
import com.vivo.ad.model.AdTrackUrl;
import com.vivo.ad.model.VideoMaterial;
import com.vivo.ic.NetUtils;
import com.vivo.mobilead.manager.ReportManager;
import com.vivo.mobilead.model.ThirdPartyEvent.AdEventType;
import com.vivo.mobilead.net.AdFetcher;
import com.vivo.mobilead.net.ReportUrlBuilder;
import com.vivo.mobilead.report.EventDispatcher;
import com.vivo.mobilead.report.ReportEvent;
import com.vivo.mobilead.report.ReportParams;
import com.vivo.mobilead.util.ClickHandler;
import com.vivo.mobilead.util.IdGenerator;
import com.vivo.mobilead.util.MainHandler;
import com.vivo.mobilead.util.TextFitter;
import com.vivo.mobilead.util.ThreadPoolHelper;
import com.vivo.mobilead.util.VADLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Subclasses receive fetch results only through the two abstract callbacks and report user actions
 * through the protected report methods.
 */
public abstract class BaseAd {
    private static final String TAG = "BaseAd";

    
    /**
     * Ad slot id, set once in the constructor; it is passed to the fetch task and written onto
     * every event sent through reportEvent.
     */
    protected String mPosID;
    
    /**
     * Used for network checks and click handling; reportADRequest sends nothing while it is null.
     */
    protected Context mContext;
    /** 请求唯一标志 */
    protected String mRequestID;  
    
    
    /**
     * @param context
     * @param posID 广告位id
     */
    public BaseAd(Context context, String posID) {
        mContext = context;
        mPosID = posID;
        // Generating an id here means mRequestID is non-null before any fetch, which
        // translateMDLoadADError and carryADInfoToADError rely on.
        refreshUUID();
    }
    
    /**
     * 刷新请求唯一标志
     * @return UUID
     */
    private String refreshUUID() {
        // Each call replaces mRequestID, so only a local copy of the returned value stays tied to
        // one particular request.
        mRequestID = IdGenerator.generateId();
        return mRequestID;
    }
    
    /**
     * 加载广告
     */
    protected void fetchAD() {
        final long fetchTimeOut = getFetchADTimeOut();
        // A timeout of zero or less, including the default -1, means wait without bound. For
        // example, an override returning 3000 waits 3 s, while the default waits Long.MAX_VALUE
        // ms.
        final long timeout = fetchTimeOut > 0 ? fetchTimeOut : Long.MAX_VALUE;
        //在ADFailure中使用，保持request一致性，不能在外面使用refreshUUID(),否则会刷新这个ID，导致requestID不一致
        final String requestId = refreshUUID();
        // The request report goes out before the fetch starts and carries the same id that the
        // later success or failure will carry.
        reportADRequest(requestId);
        
        VADLog.d(TAG, "begin fetchAD timeout is "+timeout);
        // The outer task blocks on the fetch future, so the wait happens off the calling thread.
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                Future<List<AdInfo>> listFuture = ThreadPoolHelper.submit(
                        new AdFetcher.FetchTask(mPosID, new AdFetcher.FetchListener() {
                    @Override
                    public void onSuccess(List<AdInfo> list) {
                        VADLog.d(TAG, "fetch AD success:" + list.toString());
                    }

                    @Override
                    public void onFailure(final int code, final String errmsg) {
                        VADLog.d(TAG, "fetch AD Fail:" + code);
                        // The error carries the requestId captured at the start of this fetch, not
                        // whatever mRequestID holds when it is posted.
                        final AdError adError=new AdError(code,errmsg);
                        adError.setRequestId(requestId);
                        // Posted through MainHandler so that fetchADFailure runs on the same
                        // handler as every other result callback in this class.
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                fetchADFailure(adError);
                            }
                        });

                    }
                }));
                
                try {
                    // Timeout, interruption and any exception from the fetch task all land in the
                    // catch block below and are reported as code 107.
                    List<AdInfo> array = listFuture.get(timeout, TimeUnit.MILLISECONDS);
                    // Every returned ad gets the request id, including ads that the filter below
                    // will drop.
                    initMarkInfo(requestId,array);
                    // A null list posts no callback from this path.
                    if (null != array) {
                        //将返回结果与子类申明不一致的广告过滤掉
                        List<AdInfo> tempArray = new ArrayList<AdInfo>();
                        for (AdInfo adInfo : array) {
                            if (adInfo.getSubCode() != 1) {
                                VADLog.e(TAG, "subcode not 1,is "+adInfo.getSubCode());
                                continue;
                            }
                            if (adInfo.getAdType() != getAdType()) {
                                VADLog.e(TAG, "adType not equal");
                                continue;
                            }
                            if (adInfo.getInteractionType() == 2
                                    && adInfo.getAppInfo() == null) {
                                VADLog.e(TAG, "adType is 2 but appinfo is null");
                                continue;
                            }
                            if (adInfo.getInteractionType() == 1
                                    && TextUtils.isEmpty(adInfo.getLinkUrl())) {
                                VADLog.e(TAG, "adType is 1 but linkUrl is null");
                                continue;
                            }
                            if (adInfo.getMaterial() == null
                                    && adInfo.getVideoMaterial() == null) {
                                VADLog.e(TAG, "AdMaterial is null");
                                continue;
                            }

                            tempArray.add(adInfo);
                        }

                        // An empty server list and a list that the filter empties both become
                        // error 108 "no ad".
                        if (tempArray.size() == 0) {
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    fetchADFailure(new AdError(108,
                                            "no ad", requestId));
                                }
                            });
                        } else {
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The subclass receives only the ads that passed, in the order
                                    // the server returned them.
                                    fetchADSuccess(tempArray);
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    // Any exception here, including one thrown while filtering, is reported as
                    // 107; with the default timeout the message ends in -1.
                    VADLog.e(TAG, "fetch AD result error",e);
                    final AdError adError = new AdError(107, 
                            "load ad info timeout:"+getFetchADTimeOut(), requestId);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            fetchADFailure(adError);
                        }
                    });
                }
            }
        });
        
    }

    
    /**
     * 加载并下载广告素材
     * @param data
     * @param materialCallback
     */
    protected void fetchADMaterial(final AdInfo data, final AdFetcher.MaterialCallback materialCallback) {
        // A null callback leaves nothing to notify, so no download starts.
        if (materialCallback == null) {
            return;
        }
        if (data==null) {
            // A null ad is reported synchronously on the caller's thread, unlike every other
            // outcome here, which is posted through MainHandler.
            materialCallback.onFailure(new AdError(105, "the ad data is null"),0L);
            return;
        }
        final long fetchTimeOut = getFetchMDTimeOut();
        // Uses the same rule as fetchAD: a value of zero or less means no time limit.
        final long timeout = fetchTimeOut > 0 ? fetchTimeOut : Long.MAX_VALUE;
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                // The task is run with no listener; its integer result alone decides the outcome,
                // where 0 is success and any other value is failure.
                Future<Integer> integerFuture = ThreadPoolHelper.submit(new AdFetcher.MaterialDownloadTask(data, null));
                try {
                    int result = integerFuture.get(timeout, TimeUnit.MILLISECONDS);
                    VADLog.e("DOWN=","result"+result);
                    if(result==0){ 
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                materialCallback.onSuccess(data);
                            }
                        });
                    }else{
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AdError  adError=new AdError(105,"download md error");
                                
                                // The ad id and material ids let reportADRequestFailed identify
                                // which ad's material failed.
                                adError.setADID(data.getId());
                                adError.setMaterialsIDs(getMaterialIds(data));
                                materialCallback.onFailure(adError,0L);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Timeout, interruption and task exceptions all end here; the next line
                    // replaces the message with the effective wait in ms, for example
                    // Long.MAX_VALUE when no timeout is set.
                    final AdError adError = new AdError(105, "load md timeout:" + getFetchADTimeOut());
                    adError.setErrorMsg("load MD Timeout:" + timeout);
                    adError.setADID(data.getId());
                    adError.setMaterialsIDs(getMaterialIds(data));
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            materialCallback.onFailure(adError,0L);
                        }
                    });
                }
            }
        });
        
    }
    
   
    /**
     * Called through MainHandler with a non-empty, filtered list.
     */
    protected abstract  void fetchADSuccess(List<AdInfo> adData);
    
    /**
     * Called through MainHandler; the error's request id matches the id reported at fetch start.
     */
    protected abstract void fetchADFailure(AdError error);

    /**
     * Interaction type 1 takes the web path, and 2, 5 and 6 take the app path; any other type and
     * a null ad do nothing. isBtnClick matters only on the app path.
     */
    protected  void dealClick(AdInfo data,boolean isBtnClick) {//1浏览器 2 应用商店
        VADLog.d(TAG, "start dealClick"+isBtnClick);
        if (null != data) {
            switch (data.getInteractionType()) {
            case 1:
                dealWebADClick(data);
                break;
            case 2://应用商店
            case 5:
            case 6:
                dealAPPADClick(data, isBtnClick);
                break;

            default:
                break;

            }
        }
    }
    
    private void dealWebADClick(final AdInfo data) {
        AdDeepLink deepLink = data.getDeepLink();
        // Only deep link type 1 is attempted. A successful wake-up is reported with status 0 and
        // nothing else happens; a failure is reported with its code, then the ordinary click
        // handling runs.
        if (null != deepLink && 1 == deepLink.getType()) {
            ClickHandler.handleDeepLink(mContext, data, new DeepLinkCallback() {
                @Override
                public void onDeepLinkSuccess() {
                    reportADDeepLink(data, 0, "");
                }

                @Override
                public void onDeepLinkFailed(String errorcode) {
                    // 上报唤醒失败事件
                    reportADDeepLink(data, 1, errorcode);
                    // 跳转h5链接
                    ClickHandler.handleClick(mContext, data, false);
                }
            });
        } else {
        	  ClickHandler.handleClick(mContext, data, false);
        }
    }
    
    private void dealAPPADClick(final AdInfo data,final boolean isBtnClick) {
        AdDeepLink deepLink = data.getDeepLink();
        // Same deep link handling as the web path, but a failure falls back to toLandingPage
        // instead of the plain click handler.
        if (null != deepLink && 1 == deepLink.getType()) {
            ClickHandler.handleDeepLink(mContext, data, new DeepLinkCallback() {
                @Override
                public void onDeepLinkSuccess() {
                    reportADDeepLink(data, 0, "");
                }

                @Override
                public void onDeepLinkFailed(String errorcode) {
                    // 上报唤醒失败事件
                    reportADDeepLink(data, 1, errorcode);
                    // 跳转落地页
                    toLandingPage(data,isBtnClick);
                }
            });
        } else {
        	toLandingPage(data,isBtnClick);
        }
    }
    
    private void toLandingPage(AdInfo data,boolean isBtnClick){
        int interactionType = data.getInteractionType();
        AdAppInfo appInfo = data.getAppInfo();
        // Interaction type 2, or any button click, takes the app branch. Types 5 and 6 clicked
        // outside the button fall to handleClick below.
        if (2 == interactionType || isBtnClick) {// 应用下载类
            if (ClickHandler.isAppInstalled(mContext,
                    null == appInfo ? "" : appInfo.getPackageName())) {
                // 已安装打开应用
                if (null != appInfo) {
                    ClickHandler.openApp(mContext, appInfo.getPackageName());
                }
            } else {
                // 未安装跳落地页
                ClickHandler.handleLandingPage(mContext, data, isBtnClick);
            }
        }
        else {// 打开落地页类
            ClickHandler.handleClick(mContext, data, false);
        }

    }
        
    /**
     * 上报deeplink wake up情况
     * @param data
     * @param status wakeup状态 0成功，1失败
     * @param errorReason wakeup失败原因
     */
    protected void reportADDeepLink(AdInfo data,int status,String errorReason) {
        if (data==null) {
            return;
        }
        Map<String, String> reportParams = new HashMap<String, String>();
        // Every report sets a fixed cfrom value plus the subclass's ptype.
        reportParams.put("cfrom","215");
        reportParams.put("ptype", String.valueOf(getReportAdType()));
        reportParams.put("id", data.getId());
        reportParams.put("token", data.getToken());
        // Ad type 9 reads material ids from the video material, and every other type reads them
        // from the image material.
        if (data.getAdType()==9) {
            reportParams.put("materialids", data.getVideoMaterial().getMaterialIds());
        } else {
            reportParams.put("materialids", data.getMaterial().getMaterialIds());
        }
        reportParams.put("status", String.valueOf(status));
        reportParams.put("dspid", String.valueOf(data.getDspId()));
        // 唤醒有可能是成功的
        if (1 == status) {
            // The reason parameter is added only for status 1; a successful wake-up sends no
            // reason.
            reportParams.put("reason", errorReason);
        }
        ReportEvent event=new ReportEvent(ReportEvent.buildUrl("https://adsdk.example" ,reportParams),
                "vendor");
        event.setRequestId(data.getRequestId());
        reportEvent(event);
    }
    
    
    
    /**
     * 上报第三方监测
     * @param data
     * @param ad_event_type 事件类型
     */
    protected void reportAdThirdPartyEvent(AdInfo data, AdEventType ad_event_type,int rspX,int rspY) {
        // A null ad, or one with no tracking URLs, sends nothing.
        if (data==null||data.getTrackUrls()==null||data.getTrackUrls().size()<=0) {//没有url不处理
            return;
        }
        // Non-click events keep clickType 0. For clicks, interaction type 1 gives 3. Otherwise, if
        // app info is present, an installed app with a type 1 deep link gives 3, an installed app
        // without one gives 2, and a missing app gives 1; without app info the value stays 0.
        int clickType = 0;
        if (AdEventType.CLICK == ad_event_type) {
            if (data.getInteractionType()==1) {
                clickType = 3;
            } else {
                AdAppInfo appInfo = data.getAppInfo();
                if (null != appInfo) {
                    if (ClickHandler.isAppInstalled(mContext, appInfo.getPackageName())) {
                        AdDeepLink deepLink = data.getDeepLink();
                        if (null != deepLink && 1 == deepLink.getType()) {
                            clickType = 3;
                        } else {
                            clickType = 2;
                        }
                    } else {
                        clickType = 1;
                    }
                }
            }
        } 
        // Sorts the ad's own list in place by AdTrackUrl's ordering, so the URLs are sent in that
        // order.
        Collections.sort(data.getTrackUrls());
        List<AdTrackUrl> adTrackUrls=new ArrayList<AdTrackUrl>();
        for (AdTrackUrl trackUrl:data.getTrackUrls()) {
            // Only the URLs whose type equals the event's type are sent.
            if (trackUrl.getType()==ad_event_type.getType()) {
                adTrackUrls.add(trackUrl);
            }
        }
        for (AdTrackUrl trackUrl:adTrackUrls) {
            // The URL is built separately for the log and for the event, so the two timestamps can
            // differ.
            VADLog.e(TAG, "url:" +ReportUrlBuilder.build(trackUrl.getUrl(), System.currentTimeMillis(), clickType, rspX,rspY));
            ReportEvent event=new ReportEvent(ReportUrlBuilder
                    .build(trackUrl.getUrl(), System.currentTimeMillis(), clickType,
                            rspX,rspY),"vendor");
            // These events take the tracking URL's posId and are sent directly rather than through
            // reportEvent, so mPosID is not stamped on them.
            event.setPosId(trackUrl.getPosId());
            event.setType(1);
            EventDispatcher.getInstance().dispatch(event);
            ReportManager.getInstance().report(event);
        }
        
    }
    
    protected  void reportAdThirdPartyEvent(AdInfo data, AdEventType ad_event_type){
        // Events without touch coordinates report 0 for both.
        reportAdThirdPartyEvent(data, ad_event_type,0,0);
    }
    
    /**
     * The default -1 means fetchAD waits with no time limit; subclasses override this to set a
     * limit in ms.
     */
    protected long getFetchADTimeOut() {return -1L;}
            
    /**
     * The default -1 means fetchADMaterial waits with no time limit.
     */
    protected long getFetchMDTimeOut() {return -1L;}
    
    /** 获取广告类型 */
    protected abstract int getAdType();
    
    /** 获取上报时传递的广告类型字符串 */
    protected abstract String getReportAdType();
    
    /**
     * 长度适配
     * @param string
     * @param limit
     * @return
     */
    protected String getFitString(String string,int limit){
        // Delegates entirely to TextFitter with the caller's limit.
        return TextFitter.fit(string, limit);
    }
    
    /**
     * 上报请求
     */
    protected void reportADRequest(final String requestId) {
        // With no context or no network, the request is not reported, although the fetch itself
        // still runs.
        if(this.mContext==null){
            return;
        }
        
        // 网络为空不进行上报
        if(NetUtils.isConnectNull(this.mContext)){
            return;
        }
        Map<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("cfrom", "213");
        reportParams.put("ptype", String.valueOf(getReportAdType()));
        ReportEvent event=new ReportEvent(ReportEvent.buildUrl("https://adsdk.example",
                reportParams),"vendor");
        event.setRequestId(requestId);
        reportEvent(event);
    }
    
    protected void reportADRequestSuccess(final AdInfo data, final int subCode) {
        String reportId = "";
        String materialIds = "";
        if (null != data) {
            // The material ids fall back to the ad id. An image material replaces them, and a
            // video material then wins if both exist.
            reportId = data.getId();
            materialIds = reportId;
            AdMaterial adMaterial = data.getMaterial();
            VideoMaterial videoMaterial = data.getVideoMaterial();
            if (null != adMaterial) {
                materialIds = adMaterial.getMaterialIds();
            }
            if (null != videoMaterial) {
                materialIds = videoMaterial.getMaterialIds();
            }
        }
        VADLog.d("ReportData", "The AdId:"+reportId);
        // 网络为空不进行上报
        if(NetUtils.isConnectNull(this.mContext)){
            return;
        }
        Map<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("cfrom", "214");
        reportParams.put("ptype", String.valueOf(getReportAdType()));
        reportParams.put("status", String.valueOf(subCode));
        reportParams.put("id", reportId);
        reportParams.put("materialids", materialIds);
        if(data!=null){
            reportParams.put("dspid", String.valueOf(data.getDspId()));
        }
        // The JSON body always carries code -99 and status "1"; only the URL's status varies with
        // subCode.
        ReportParams params = new ReportParams();
        params.setSource("vendor");
        params.setCode(String.valueOf(-99));
        params.setStatus("1");
        params.setMessage("");

        ReportEvent event=new ReportEvent(ReportEvent.buildUrl("https://adsdk.example",
                reportParams),"vendor");
        if (data != null) {
            event.setRequestId(data.getRequestId());
        }
        JSONObject jsonObject = params.toJson();
        if (jsonObject != null) {
            event.setJsonBody(jsonObject.toString());
        }

        reportEvent(event);
    }
    
    /**
     * The error must be non-null. Its ad id, material ids, message and request id all go into the
     * report.
     */
    protected void reportADRequestFailed(final AdError error) {
        // 网络为空不进行上报
        if(NetUtils.isConnectNull(this.mContext)){
            return;
        }
        Map<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("cfrom", "214");
        reportParams.put("ptype", String.valueOf(getReportAdType()));
        // A failure always sends status 2 in the URL and status "0" in the body.
        reportParams.put("status", String.valueOf(2));
        reportParams.put("id", error.getADID());
        reportParams.put("materialids", error.getMaterialsIDs());

        ReportParams params = new ReportParams();
        params.setSource("vendor");
        params.setCode(String.valueOf(-99));
        params.setStatus("0");
        params.setMessage(error.getErrorMsg());

        ReportEvent event=new ReportEvent(ReportEvent.buildUrl("https://adsdk.example",
                reportParams),"vendor");
        event.setRequestId(error.getRequestId());
        JSONObject jsonObject = params.toJson();
        if (jsonObject != null) {
            event.setJsonBody(jsonObject.toString());
        }

        reportEvent(event);
    }
    
    /**
     * Show report for a non-null ad; the material source follows the same ad type 9 rule as the
     * other reports.
     */
    protected void reportADShow(final AdInfo data) {
        if (data==null) {
            return;
        }
        Map<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("cfrom", "211");
        reportParams.put("ptype", String.valueOf(getReportAdType()));
        reportParams.put("id", data.getId());
        if (data.getAdType()==9) {
            reportParams.put("materialids", data.getVideoMaterial().getMaterialIds());
        } else {
            reportParams.put("materialids", data.getMaterial().getMaterialIds());
        }
        reportParams.put("dspid", String.valueOf(data.getDspId()));
        ReportEvent event=new ReportEvent(ReportEvent.buildUrl("https://adsdk.example",
                reportParams),"vendor");
        event.setRequestId(data.getRequestId());
        reportEvent(event);
    }
    
    /**
     * Like reportADShow, but adds the caller's failure code as the reason.
     */
    protected void reportADShowFailed(final AdInfo data, final int code) {
        if (data==null) {
            return;
        }
        Map<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("cfrom", "112");
        reportParams.put("ptype", String.valueOf(getReportAdType()));
        reportParams.put("id", data.getId());
        if (data.getAdType()==9) {
            reportParams.put("materialids", data.getVideoMaterial().getMaterialIds());
        } else {
            reportParams.put("materialids", data.getMaterial().getMaterialIds());
        }
        reportParams.put("dspid", String.valueOf(data.getDspId()));
        reportParams.put("reason", String.valueOf(code));
        ReportEvent event=new ReportEvent(ReportEvent.buildUrl("https://adsdk.example",
                reportParams),"vendor");
        event.setRequestId(data.getRequestId());

        reportEvent(event);
    }

   
    /**
     * 上报点击
     * @param guangdtFlag 为true时clickArea为2，否则为1
     */
    protected void reportADClick(AdInfo data,boolean guangdtFlag) {
        // Along with the click area, the report carries the ad's token so the click can be matched
        // to this ad.
        if (data==null) {
            return;
        }
        Map<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("cfrom", "212");
        reportParams.put("ptype", String.valueOf(getReportAdType()));
        reportParams.put("id", data.getId());
        if (data.getAdType()==9) {
            reportParams.put("materialids", data.getVideoMaterial().getMaterialIds());
        } else {
            reportParams.put("materialids", data.getMaterial().getMaterialIds());
        }
        reportParams.put("token", data.getToken());
        reportParams.put("dspid", String.valueOf(data.getDspId()));
        reportParams.put("clickArea", guangdtFlag?String.valueOf(2):String.valueOf(1));
        ReportEvent event=new ReportEvent(ReportEvent.buildUrl("https://adsdk.example",
                reportParams),"vendor");
        event.setRequestId(data.getRequestId());

        reportEvent(event);
    }
    
    
    /**
     * Always reads the video material, so it suits only video ads.
     */
    protected void reportVideoADClick(AdInfo data, int iconStatus, int scene) {
        if (data == null) {
            return;
        }
        Map<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("cfrom", "212");
        reportParams.put("ptype", String.valueOf(getReportAdType()));
        reportParams.put("id", data.getId());
        reportParams.put("materialids", data.getVideoMaterial().getMaterialIds());
        reportParams.put("token", data.getToken());
        reportParams.put("dspid", String.valueOf(data.getDspId()));
        reportParams.put("scene", String.valueOf(scene));
        // iconStatus is sent only for scene 1 or 4; other scenes send only the scene.
        if (scene == 1 || scene == 4) {
            reportParams.put("iconStatus", String.valueOf(iconStatus));
        }
        ReportEvent event=new ReportEvent(ReportEvent.buildUrl("https://adsdk.example",
                reportParams),"vendor");
        event.setRequestId(data.getRequestId());
        reportEvent(event);
    }

    
    protected void reportADClosed(AdInfo data, int clickPosition) {
        if (data==null) {
            return;
        }
        Map<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("cfrom", "115");
        reportParams.put("ptype", String.valueOf(getReportAdType()));
        reportParams.put("id", data.getId());
        reportParams.put("token", data.getToken());
        if (data.getAdType()==9) {
            reportParams.put("materialids", data.getVideoMaterial().getMaterialIds());
        } else {
            reportParams.put("materialids", data.getMaterial().getMaterialIds());
        }
        reportParams.put("dspid", String.valueOf(data.getDspId()));
        // 视频物料广告的关闭上报增加一个点击位置参数
        if (9 == data.getAdType()) {
            reportParams.put("clickPosition", String.valueOf(clickPosition));
        }
        ReportEvent event=new ReportEvent(ReportEvent.buildUrl("https://adsdk.example",
                reportParams),"vendor");
        event.setRequestId(data.getRequestId());

        reportEvent(event);
    }
    
    /**
     * Always reads the image material; reqTime comes from the ad, and showTime comes from the
     * caller's loadTime.
     */
    protected void reportADSkip(final AdInfo data,final long loadTime) {
        if (data==null) {
            return;
        }
        Map<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("cfrom", "111");
        reportParams.put("ptype", String.valueOf(getReportAdType()));
        reportParams.put("id", data.getId());
        reportParams.put("materialids", data.getMaterial().getMaterialIds());
        reportParams.put("reqTime", String.valueOf(data.getRequestTime()));
        reportParams.put("showTime", String.valueOf(loadTime));
        reportParams.put("dspid", String.valueOf(data.getDspId()));
        ReportEvent event=new ReportEvent(ReportEvent.buildUrl("https://adsdk.example",
                reportParams),"vendor");
        event.setRequestId(data.getRequestId());

        reportEvent(event);
    }
    
    
    protected void reportVideoStartPlay(AdInfo data) {
        if (data == null) {
            return;
        }
        Map<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("cfrom", "217");
        reportParams.put("ptype", String.valueOf(getReportAdType()));
        reportParams.put("id", data.getId());
        reportParams.put("token", data.getToken());
        reportParams.put("materialids", data.getVideoMaterial().getMaterialIds());
        reportParams.put("dspid", String.valueOf(data.getDspId()));
        // Both video play reports use their own path rather than the one the other reports use.
        ReportEvent event=new ReportEvent(ReportEvent.buildUrl("https://adsdk.example/videoplay",
                reportParams),"vendor");
        event.setRequestId(data.getRequestId());
        reportEvent(event);
    }

    
    /**
     * Sent with the caller's play time and the video material ids.
     */
    protected void reportVideoPlay(final AdInfo data, final int playTime) {
        if (data == null) {
            return;
        }
        Map<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("cfrom", "118");
        reportParams.put("ptype", String.valueOf(getReportAdType()));
        reportParams.put("id", data.getId());
        reportParams.put("token", data.getToken());
        reportParams.put("materialids", data.getVideoMaterial().getMaterialIds());
        reportParams.put("dspid", String.valueOf(data.getDspId()));
        // The caller's play time is sent as broadcasttime.
        reportParams.put("broadcasttime", String.valueOf(playTime));
        ReportEvent event=new ReportEvent(ReportEvent.buildUrl("https://adsdk.example/videoplay",
                reportParams),"vendor");
        event.setRequestId(data.getRequestId());
        reportEvent(event);
    }
    
    /**
     * Every report built in this class except the third-party ones passes through here. A null
     * event is ignored, and any posId already set is overwritten with mPosID before the dispatch
     * and the report.
     */
    protected void reportEvent(ReportEvent event){
        if (event!=null) {
            // 添加广告位ID
            event.setPosId(mPosID);
            EventDispatcher.getInstance().dispatch(event);
            ReportManager.getInstance().report(event);
        }
    }
    
    /**
     * The error code is forced to 105 even when a different code is passed in. The request id is
     * the current mRequestID, which belongs to the latest fetch and not necessarily to this ad.
     */
    protected AdError translateMDLoadADError(AdInfo data, AdError error) {
        if (error == null) {
            error = new AdError(105, "load md error");
        }
        error.setErrorCode(105);
        error.setRequestId(mRequestID);
        if (data != null) {
            error.setErrorMsg(error.getErrorMsg());
            error.setMaterialsIDs(getMaterialIds(data));
            error.setADID(data.getId());
        }
        return error;
    }
    
    
    /**
     * The original code is kept, or -1 when no error is given. The request id is first mRequestID
     * and then, when an ad is given, the ad's own request id.
     */
    protected AdError carryADInfoToADError(AdInfo data, AdError error) {
        if (error == null) {
            error = new AdError(-1, "load md error");
        }
        error.setRequestId(mRequestID);
        if (data != null) {
            error.setRequestId(data.getRequestId());
            error.setErrorMsg(error.getErrorMsg());
            error.setMaterialsIDs(getMaterialIds(data));
            error.setADID(data.getId());
        }

        return error;
    }

    // The image material's IDs, or the video material's for an ad that has only a video.
    private static String getMaterialIds(AdInfo data) {
        // Needs at least one material; fetchAD's filter ensures this for every ad it delivers.
        return data.getMaterial() != null ? data.getMaterial().getMaterialIds() : data.getVideoMaterial().getMaterialIds();
    }
    
    /**
     * 为广告返回列表设置带请求ID的标记信息
     * @param requestId
     * @param array 广告返回列表
     */
    private void initMarkInfo(String requestId, List<AdInfo> array) {
        // A null or empty list is left alone.
        if (array == null || array.size() == 0) {
            return;
        }

        for (AdInfo adInfo : array) {
            AdMarkInfo markInfo = new AdMarkInfo();
            markInfo.setRequestId(requestId);

            // Each ad gets a new mark info holding only the request id, which replaces any earlier
            // one.
            adInfo.setMarkInfo(markInfo);
        }
    }

    /**
     * Passed to ClickHandler.handleDeepLink; the error code from a failure is forwarded as the
     * report's reason.
     */
    public interface DeepLinkCallback {
        void onDeepLinkSuccess();

        void onDeepLinkFailed(String errorcode);
    }
    
}
