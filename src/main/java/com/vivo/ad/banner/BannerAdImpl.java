/*
 * Builds a fixed-size banner view in code and runs a refresh loop on the main handler that fetches
 * an ad, loads its material and shows either an icon, title and description layout or a full
 * image. Attaching the container starts the loop after one second. Each run fetches only when the
 * view is visible and refresh is enabled; otherwise it checks again after one second. A successful
 * load reschedules the next run, and so does fetchADFailure, which material failures also reach.
 * The close button, detaching and destroyAd all set closed, which stops the loop and drops late
 * callbacks.
 */
package com.vivo.ad.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.widget.ClickableButton;
import com.vivo.ad.widget.ClickableImageView;
import com.vivo.ad.widget.RoundImageView;
import com.vivo.ad.widget.SplashContainerLayout;
import com.vivo.ad.widget.SplashWidgetClickListener;
import com.vivo.ad.model.AdAppInfo;
import com.vivo.ad.model.AdDeepLink;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdInfo;
import com.vivo.ad.model.AdMaterial;
import com.vivo.mobilead.net.AdFetcher;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.model.ThirdPartyEvent;
import com.vivo.mobilead.util.ClickHandler;
import com.vivo.mobilead.util.DensityUtil;
import com.vivo.mobilead.util.DrawableUtil;
import com.vivo.mobilead.util.ViewIdUtil;
import com.vivo.mobilead.util.MainHandler;
import com.vivo.mobilead.util.ScreenUtil;
import com.vivo.mobilead.util.VADLog;

import java.util.List;

public class BannerAdImpl extends BannerAdBase implements SplashWidgetClickListener {

    private SplashContainerLayout container;
    private ImageView closeButton;
    private TextView titleView;
    private ClickableButton ctaButton;
    private RoundImageView iconView;
    private TextView descView;
    private ImageView logoView;
    private ClickableImageView imageView;
    /**
     * Last ad whose material loaded. It is null until the first success and is read by the close,
     * click and exposure paths.
     */
    private AdInfo adModel;

    /**
     * Kept so applyAdViewState and showImageState can re-apply close-button visibility after each
     * load.
     */
    private boolean showClose = true;
    /**
     * Refresh delay in seconds, starting from the config value; setRefreshInterval only lets it
     * grow.
     */
    private int refreshInterval = ConfigManager.getInstance().getRefreshInterval();
    /**
     * Set by the close button and destroyAd; the refresh runnable, the material callback and
     * fetchADFailure all return early once it is true.
     */
    private boolean closed = false;
    /**
     * Static ids shared by all instances so the title and description layout rules can point at
     * the icon and the button.
     */
    private static final int iconId = ViewIdUtil.generateViewId();
    private static final int buttonId = ViewIdUtil.generateViewId();
    /**
     * Delay in seconds used by scheduleRefresh: 1 while the banner is hidden or paused,
     * refreshInterval otherwise.
     */
    private int loopInterval = ConfigManager.getInstance().getRefreshInterval();


    public BannerAdImpl(Activity activity, String adid, BannerADListener listener) {
        super(activity, adid, listener);
        // Views must exist before bindListeners, which registers listeners on container and
        // closeButton.
        initViews();
        bindListeners();
    }

    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (closed) {
                VADLog.d("BannerADImp", "ad is closed, stop looper!");
                return;
            }
            // Clearing the latch each cycle lets one onNoAD be delivered per refresh attempt.
            resetNoAdNotified();
            //未显示 或是未获焦 缩短轮训
            if (!ClickHandler.isViewVisible(mContext, BannerAdImpl.this.container)
                    || !refreshEnabled) {
                // A hidden or paused banner is rechecked every second instead of waiting a full
                // interval; once visible, the next line restores the normal delay.
                loopInterval = 1;
                scheduleRefresh();
                return;
            }
            loopInterval = refreshInterval;
            // 加载广告信息等
            fetchAD();

        }

    };

    /**
     * 定时循环开始
     */
    private void scheduleRefresh() {
        // Removing first keeps a single pending run; for example, with loopInterval 30 the next
        // run fires after 30000 ms.
        MainHandler.getInstance().removeCallbacks(refreshRunnable);
        MainHandler.getInstance().postDelayed(refreshRunnable, loopInterval * 1000);
    }

    private void bindListeners() {
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // First run one second after attach; nothing pending is removed here, so any extra
                // run that fires after closing returns through the closed check.
                MainHandler.getInstance().postDelayed(refreshRunnable, 1000);
            }
            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching counts as closing: notifyClosed ends in destroyAd, which sets closed
                // and cancels the loop.
                notifyClosed(adModel);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // closed is set before notifyClosed so that material or failure callbacks still in
                // flight are ignored.
                closed = true;
                notifyClosed(adModel);
            }
        });
    }

    private void initViews() {
        // Uses the shorter screen side so the banner fits the portrait width in either
        // orientation; height keeps a 108:17 ratio, e.g. 1080 px wide gives 1080 * 17 / 108 = 170
        // px high.
        int width = Math.min(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        int height = (int) (width * 17f / 108f);
        container = new SplashContainerLayout(mContext);
        // The container, CTA button and image view all report clicks to onADWidgetClick.
        container.setOnADWidgetClickListener(this);

        closeButton = new ImageView(mContext);
        iconView = new RoundImageView(mContext,DensityUtil.dp2px(mContext, 7.67f));
        titleView = new TextView(mContext);
        descView = new TextView(mContext);
        ctaButton = new ClickableButton(mContext);
        ctaButton.setOnADWidgetClickListener(this);

        logoView = new ImageView(mContext);
        imageView = new ClickableImageView(mContext);
        imageView.setOnADWidgetClickListener(this);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, height);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.setLayoutParams(containerParams);
        container.setBackgroundColor(Color.WHITE);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imageParams);


        closeButton.setImageBitmap(DrawableUtil.getAssetBitmap(mContext,
                "vivo_module_biz_ui_banner_close_bg_normal.png"));
        int size = DensityUtil.dp2px(mContext, 17.33f);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Right and bottom padding shrink the close image inside its square bounds.
        closeButton.setPadding(0, 0, DensityUtil.dp2px(mContext, 2), DensityUtil.dp2px(mContext, 2));
        closeButton.setLayoutParams(closeParams);


        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        size = DensityUtil.dp2px(mContext, 42.67f);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(size, size);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.leftMargin = DensityUtil.dp2px(mContext, 20);
        iconView.setLayoutParams(iconParams);
        // The id must be set for the title and description RIGHT_OF rules to resolve.
        iconView.setId(iconId);

        StateListDrawable stateListDrawable=new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_banner_click_bg_pressed.png"));
        stateListDrawable.addState(new int[]{},DrawableUtil.getAssetDrawable(mContext,
                "vivo_module_biz_ui_banner_click_bg_normal.png"));
        // Default CTA background with a pressed state; updateButtonBackground may replace it after
        // a load.
        ctaButton.setBackgroundDrawable(stateListDrawable);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                DensityUtil.dp2px(mContext, 83.33f), DensityUtil.dp2px(mContext, 26.67f));
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        buttonParams.rightMargin = DensityUtil.dp2px(mContext, 23.33f);
        ctaButton.setLayoutParams(buttonParams);
        ctaButton.setId(buttonId);

        logoView.setImageBitmap(DrawableUtil.getAssetBitmap(mContext,
                "vivo_module_biz_ui_splash_logo_img.png"));
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                DensityUtil.dp2px(mContext, 26.67f), DensityUtil.dp2px(mContext, 14f));
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        logoView.setLayoutParams(logoParams);


        titleView.setIncludeFontPadding(false);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.67f);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Title and description are bounded between the icon and the CTA button, single-line and
        // ellipsized, with the title above (11.67dp) the description (34.33dp).
        titleParams.addRule(RelativeLayout.RIGHT_OF,iconId);
        titleParams.addRule(RelativeLayout.LEFT_OF,buttonId);
        titleParams.leftMargin = DensityUtil.dp2px(mContext, 6.67f);
        titleParams.topMargin = DensityUtil.dp2px(mContext, 11.67f);
        titleView.setLayoutParams(titleParams);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        descView.setIncludeFontPadding(false);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.67f);
        descView.setTextColor(Color.parseColor("#666666"));
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descParams.addRule(RelativeLayout.RIGHT_OF,iconId);
        descParams.addRule(RelativeLayout.LEFT_OF,buttonId);
        descParams.leftMargin = DensityUtil.dp2px(mContext, 6.67f);
        descParams.topMargin = DensityUtil.dp2px(mContext, 34.33f);
        descView.setLayoutParams(descParams);
        descView.setMaxLines(1);
        descView.setEllipsize(TextUtils.TruncateAt.END);

        // Add order sets drawing order: the full image goes first so the close button, icon, CTA,
        // logo and text draw on top of it.
        container.addView(imageView);
        container.addView(closeButton);
        container.addView(iconView);
        container.addView(ctaButton);
        container.addView(logoView);
        container.addView(titleView);
        container.addView(descView);

        // Stays hidden until the first material is shown.
        hideContainer();


    }

    @Override
    public View getAdView() {
        return container;
    }

    /**
     * 设置刷新间隔(s)，只接受比当前值更大的间隔
     */
    @Override
    public void setRefreshInterval(int intervalSeconds) {
        // For example, with a current interval of 30, passing 20 is ignored and passing 60 is
        // kept; the new value applies once the runnable next finds the banner visible.
        if (intervalSeconds > refreshInterval) {
            refreshInterval = intervalSeconds;
        }
    }

    /**
     * 设置是否显示关闭按钮
     */
    @Override
    public void setShowClose(boolean isShow) {
        showClose = isShow;
        if (null != ctaButton) {
            if (showClose) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void fetchADSuccess(List<AdInfo> adList) {
        // Only the first ad is used, so the list must not be empty.
        final AdInfo adInfo = adList.get(0);
        fetchADMaterial(adInfo, new AdFetcher.MaterialCallback() {

            @Override
            public void onSuccess(AdInfo info) {
                // A material load that finishes after closing is dropped without reporting or
                // rescheduling.
                if (closed) {
                    return;
                }
                // adModel is set before showMaterial because showTextBanner, applyAdViewState,
                // updateButtonBackground and notifyExposure read it.
                adModel = adInfo;
                reportAdThirdPartyEvent(adModel, ThirdPartyEvent.AdEventType.LOADED);
                reportADRequestSuccess(info, 1);
                notifyAdReceived();
                showMaterial(info);
                // The runnable already set loopInterval to refreshInterval, so the next fetch
                // comes one full interval later.
                scheduleRefresh(); //下次尝试
            }

            @Override
            public void onFailure(AdError error, long requestEndTime) {
                // Material failures go through fetchADFailure, which reports no-ad and
                // reschedules.
                fetchADFailure(translateMDLoadADError(adInfo, error));
            }
        });
    }

    private void showMaterial(AdInfo adInfo) {
        AdMaterial adMaterial = adInfo.getMaterial();
        if (null == adMaterial) {
            fetchADFailure(new AdError(105, "the ad material is null", adInfo.getRequestId()));
            return;
        }

        // Only the local copy of the first image URL is decoded; BitmapFactory.decodeFile returns
        // null for a missing or undecodable file, which leads to error 105 below.
        Bitmap image = BitmapFactory.decodeFile(adMaterial.getLocalImagePath(adMaterial.getImageUrls().get(0)));
        VADLog.e("displayBannerAD" ,"URL:"+ adMaterial.getLocalImagePath(adMaterial.getImageUrls().get(0)));

        if (null == image) {
            fetchADFailure(new AdError(105, "the ad picture is null", adInfo.getRequestId()));
            return;
        }
        String title = adMaterial.getTitle();
        String desc = adMaterial.getDescription();
        boolean isText = adInfo.isDetailStyle();
        // Detail-style ads go to showTextBanner, which still chooses between the icon layout and
        // the full image by ad style.
        if (isText) {
            // 也有可能是图片
            showTextBanner(image, title, desc);
        } else {
            showImageBanner(image);
        }
        // Exposure is reported after the view is made visible; notifyExposure reports only the
        // first time for each AdInfo.
        notifyExposure(adModel);
    }

    /**
     * 文本类
     */
    private void showTextBanner(Bitmap image, String title, String desc) {
        // Style 20 fills the icon and text views; any other style falls back to the full image.
        if (adModel.getAdStyle() == 20) {
            iconView.setImageBitmap(image);
            titleView.setText(getFitString(title, 8));
            descView.setText(getFitString(desc, 15));
        } else {
            // 也有可能是图片
            imageView.setImageBitmap(image);
        }
        applyAdViewState();
        updateButtonBackground();

    }

    private void applyAdViewState() {
        container.setVisibility(View.VISIBLE);
        // Visibility mirrors showTextBanner's choice: style 20 shows icon and text and hides the
        // image, other styles do the reverse.
        if (adModel.getAdStyle() == 20) {
            iconView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
        logoView.setVisibility(View.VISIBLE);
        // Interaction type 6 hides the CTA button; every other type shows it.
        if (6 == adModel.getInteractionType()) {
            ctaButton.setVisibility(View.GONE);
        } else {
            ctaButton.setVisibility(View.VISIBLE);
        }

        if (showClose) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    private void hideContainer() {
        container.setVisibility(View.GONE);
    }

    private void showImageBanner(Bitmap image) {
        imageView.setImageBitmap(image);
        showImageState();
    }

    /**
     * Image-only layout: the CTA, icon and text views are always hidden, and only the close button
     * follows showClose.
     */
    private void showImageState() {
        container.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        if (showClose) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        ctaButton.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
    }


    /**
     * Picks the CTA background from whether the app is installed and, if so, whether the deep link
     * status is 1. Style 20 gets a drawable with a pressed state; other styles get a single image.
     * With no app info, the background from initViews stays.
     */
    private void updateButtonBackground() {
        AdAppInfo appInfo = adModel.getAppInfo();
        int adStyle = adModel.getAdStyle();
        if (null != appInfo) {
            if (ClickHandler.isAppInstalled(mContext, appInfo.getPackageName())) {
                AdDeepLink deepLink = adModel.getDeepLink();
                if (null != deepLink && 1 == deepLink.getStatus()) {
                    ctaButton.setBackgroundDrawable(20==adStyle ? DrawableUtil.createPressedDrawable(mContext,
                            DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_banner_detail_bg_normal.png"),
                            DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_banner_detail_bg_pressed.png")) :
                            DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_banner_detail_bg.png"));
                } else {
                    ctaButton.setBackgroundDrawable(20==adStyle ? DrawableUtil.createPressedDrawable(mContext,
                            DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_banner_open_bg_normal.png"),
                            DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_banner_open_bg_pressed.png")) :
                            DrawableUtil.getAssetDrawable(mContext,"vivo_module_biz_ui_banner_open_bg.png"));

                }
            } else {
                ctaButton.setBackgroundDrawable(20==adStyle ? DrawableUtil.createPressedDrawable(mContext,
                        DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_banner_click_bg_normal.png"),
                        DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_banner_click_bg_pressed.png")) :
                        DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_banner_download_bg.png"));
            }
        }

    }

    @Override
    protected void fetchADFailure(AdError adError) {
        // After closing, failures neither notify nor schedule a retry.
        if (closed) {
            return;
        }
        // 失败了, 按轮询间隔重试
        notifyNoAd(carryADInfoToADError(adModel, adError));
        // Failure retries after loopInterval, which the runnable set to refreshInterval before
        // fetching.
        scheduleRefresh();
    }

    @Override
    public void destroyAd() {
        // Cleared first so any notification after destroy reaches no listener.
        adListener = null;
        closed = true;
        ViewParent parent = container.getParent();
        // Clears every child of the container's parent, which detaches the banner view.
        if (null!=parent && parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeAllViews();
        }
        // Cancels the pending run; closed also makes any run that still fires return at once.
        MainHandler.getInstance().removeCallbacks(refreshRunnable);
    }

    @Override
    protected int getAdType() {
        return 3;
    }

    @Override
    public void onADWidgetClick(View view, int downX, int downY, boolean isButton) {
        // With app info present, the app's click modes replace the widget's value. The button uses
        // buttonClickType, other views use imageClickType, and a type of 1 means true.
        boolean isClick = isButton;
        if (null != adModel.getAppInfo()) {
            if (view instanceof  ClickableButton) {
                isClick = adModel.getAppInfo().getButtonClickType() == 1;
            } else {
                isClick = adModel.getAppInfo().getImageClickType() == 1;
            }
        }
        notifyClick(adModel, downX,  downY, isClick);
    }
}
