/*
 * Builds and shows a full-screen splash ad. The constructor checks portrait orientation, the
 * container, the position id and the listener, starts fetchAD, then builds a hidden view tree
 * inside the container. When ads arrive, only the first is kept. Its material is fetched, and
 * renderAd picks the plain image style or the detail style, decodes the first image from its local
 * file, starts the countdown and marks the ad presented. Taps on the images, the detail container
 * and the action button return through onADWidgetClick, which decides whether the tap counts as a
 * button click. The skip button only dismisses.
 */
package com.vivo.ad.splash;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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
import com.vivo.mobilead.util.MainHandler;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.util.palette.Palette;

import java.util.List;

/**
 * Implements the widget click interface so every clickable view built in initViews reports back to
 * this same instance.
 */
public class SplashADImpl extends BaseSplashAD implements SplashWidgetClickListener {

    /**图片、图文用同一种渲染容器，样式有切换*/
    private RelativeLayout rootLayout;
    /**普通样式容器*/
    private RelativeLayout normalContainer;
    /**普通样式大图*/
    private ClickableImageView normalImage;

    /**详情样式容器*/
    private SplashContainerLayout detailContainer;
    /**详情样式大图*/
    private ClickableImageView detailImage;
    /**详情样式文案容器*/
    private LinearLayout detailTextContainer;
    /**
     * The icon, title and description are visible only in detail style 20. Otherwise their
     * container is hidden.
     */
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;

    /**通用按钮*/
    private ClickableButton actionButton;
    /**跳过按钮*/
    private TextView skipButton;
    /**logo*/
    private ImageView logoView;


    /**
     * Splash广告对外API
     * @param activity 上下文
     * @param adContainer 广告容器
     * @param positionId 广告位ID
     * @param listener 广告监听器
     * @param splashTimeout 广告超时时间5000毫秒内
     */
    public SplashADImpl(Activity activity, ViewGroup adContainer, String positionId,
                        SplashADListener listener, int splashTimeout) {
        super(activity, adContainer, positionId, listener, splashTimeout);
        // A non-portrait screen reports error 106 but still falls through to initViews. The null
        // container, empty position id and null listener checks return before views are built.
        if (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            VADLog.e("SplashAD", "splash ad,the screen orientation must be portrait");
            fetchADFailure(new AdError(106,
                    "splash ad,the screen orientation must be portrait"));
        } else {
            if (null != adContainer) {
                if (!TextUtils.isEmpty(positionId)) {
                    if (null != listener) {
                        // fetchAD is started before initViews runs. renderAd, reached through
                        // fetchADSuccess, uses the fields that initViews fills.
                        fetchAD();
                    } else {
                        VADLog.e("SplashAD", "The Splash ADListener is null");
                        fetchADFailure(new AdError(106, "The Splash ADListener is null"));
                        return;
                    }
                } else {
                    VADLog.e("SplashAD", "The Splash PostionID is empty");
                    fetchADFailure(new AdError(106, "The Splash PostionID is empty"));
                    return;
                }
            } else {
                VADLog.e("SplashAD", "The Splash adContainer is null");
                fetchADFailure(new AdError(106, "The Splash adContainer is null"));
                return;
            }
        }
        initViews();

    }

    @Override
    protected void fetchADSuccess(List<AdInfo> adList) {
        // Only the first ad in the list is used. A null or empty list goes to the failure path
        // with code 108.
        if (null != adList && adList.size() != 0) {
            adModel = adList.get(0);
            // The request time is stamped on the ad before its material is fetched.
            adModel.setRequestTime(System.currentTimeMillis());
            fetchADMaterial(adModel, new AdFetcher.MaterialCallback() {
                @Override
                public void onSuccess(AdInfo adInfo) {
                    // The order is: third-party LOADED event, then render, then the
                    // request-success report.
                    reportAdThirdPartyEvent(adModel, ThirdPartyEvent.AdEventType.LOADED);
                    renderAd();
                    reportADRequestSuccess(adInfo, 1);
                }

                @Override
                public void onFailure(AdError error, long requestEndTime) {
                    // A material failure is first translated using adModel, then goes through the
                    // same posted failure path as every other error here.
                    fetchADFailure(translateMDLoadADError(adModel, error));
                }
            });
        } else {
            fetchADFailure(new AdError(108, "result ad list is null"));
        }
    }

    @Override
    protected void fetchADFailure(final AdError error) {
        // Posted to the main handler, so handleNoAd and onNoAD run on the main thread whatever
        // thread reported the failure. When the failure comes from the constructor checks, adModel
        // has not been assigned yet.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                handleNoAd(carryADInfoToADError(adModel, error));
            }
        });
    }

    @Override
    protected int getAdType() {
        return 2;
    }


    /**
     * Shows one of the two styles using the local file of the first image URL. If the ad has no
     * image material or that file cannot be decoded, error 105 is reported directly and neither
     * the countdown nor showAd runs.
     */
    private void renderAd() {
        // The root becomes visible before any material check. Until a branch below shows one, both
        // style containers stay hidden, as set in initViews.
        rootLayout.setVisibility(View.VISIBLE);
        AdMaterial material = adModel.getMaterial();
        if (material == null) {
            handleNoAd(new AdError(105, "the ad material is null"));
            return;
        }
        if (adModel.isDetailStyle()) {
            normalContainer.setVisibility(View.GONE);
            detailContainer.setVisibility(View.VISIBLE);

            // Only the local file of the first image URL is used. In detail style it is decoded
            // even when it only feeds the icon and the palette.
            String imagePath = material.getLocalImagePath(material.getImageUrls().get(0));
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) {
                handleNoAd(new AdError(105, "the ad material is null"));
                return;
            }

            // Style 20 shows icon, title and description over a gradient built from the image's
            // colours. Any other detail style shows the bitmap full-screen in detailImage instead.
            if (adModel.getAdStyle() == 20) {
                detailTextContainer.setVisibility(View.VISIBLE);
                detailImage.setVisibility(View.GONE);

                applyPaletteColors(bitmap);
                // The title goes through getFitString with limit 8 and the description with limit
                // 15, then each shows on a single line.
                titleView.setText(getFitString(material.getTitle(), 8));
                descView.setText(getFitString(material.getDescription(), 15));
            } else {
                detailTextContainer.setVisibility(View.GONE);
                detailImage.setVisibility(View.VISIBLE);
                detailImage.setImageBitmap(bitmap);
            }
            // The action button lives in detailContainer, so its background is only chosen for
            // detail styles.
            applyButtonBackground();
        } else {
            normalContainer.setVisibility(View.VISIBLE);
            detailContainer.setVisibility(View.GONE);

            String imagePath = material.getLocalImagePath(material.getImageUrls().get(0));
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) {
                handleNoAd(new AdError(105, "the ad material is null"));
                return;
            }
            normalImage.setImageBitmap(bitmap);
        }

        // dismissAd ignores a countdown end until showAd sets presented. Its first tick is posted
        // 1000 ms ahead of this call.
        startCountdown();
        showAd(adModel);
    }

    private void applyButtonBackground() {
        // Without app info, the button keeps the download image set in initViews.
        AdAppInfo appInfo = adModel.getAppInfo();
        if (null != appInfo) {
            // Installation is checked by package name at render time. The chosen image therefore
            // reflects the device state when the ad is shown.
            if (ClickHandler.isAppInstalled(mContext, appInfo.getPackageName())) {
                AdDeepLink deepLink = adModel.getDeepLink();
                if (null != deepLink && 1 == deepLink.getType()) {//已安装+deeplink=立即体验按钮
                    actionButton.setBackgroundDrawable(DrawableUtil.createPressedDrawable(
                            mContext,
                            DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_splash_detail_bn_normal_img.png"),
                            DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_splash_detail_bn_pressed_img.png")));
                } else {//已安装+非deeplink=打开
                    actionButton.setBackgroundDrawable(DrawableUtil.createPressedDrawable(
                            mContext,
                            DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_splash_open_bn_normal_img.png"),
                            DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_splash_open_bn_pressed_img.png")));
                }
            } else {//未安装=立即下载
                actionButton.setBackgroundDrawable(DrawableUtil.createPressedDrawable(
                        mContext,
                        DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_splash_click_bn_normal_img.png"),
                        DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_splash_click_bn_pressed_img.png")));
            }

        }

    }

    /**
     * 构造所有提供给开发者的控件，统一管理
     */
    public void initViews() {
        /** 整个布局容器 */
        rootLayout = new RelativeLayout(mContext);
        //默认白色背景
        rootLayout.setBackgroundColor(Color.WHITE);
        // Kept hidden until renderAd. A failure before rendering leaves nothing of this tree
        // visible in the container.
        rootLayout.setVisibility(View.GONE);

        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        /**图片样式容器*/
        {

            normalContainer = new RelativeLayout(mContext);
            normalContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Children draw in the order they are added: plain container, detail container, skip
            // button, logo. The skip button and logo therefore draw above either style.
            rootLayout.addView(normalContainer);

            /** 广告背景布局 */
            normalImage = new ClickableImageView(mContext);
            normalImage.setScaleType(ScaleType.CENTER_CROP);
            normalImage.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            normalContainer.addView(normalImage);
        }

        /**详情样式容器*/
        {
            detailContainer = new SplashContainerLayout(mContext);
            detailContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.addView(detailContainer);

            detailImage = new ClickableImageView(mContext);
            detailImage.setScaleType(ScaleType.CENTER_CROP);
            detailImage.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            detailContainer.addView(detailImage);

            detailTextContainer = new LinearLayout(mContext);
            detailTextContainer.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            detailTextContainer.setLayoutParams(textLp);
            detailTextContainer.setGravity(Gravity.CENTER);

            // A square icon, 85.33 dp on each side, on top of the title and description. The
            // vertical container is centred in the detail layout.
            iconView = new RoundImageView(mContext, DensityUtil.dp2px(mContext, 15));
            iconView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 85.33f), DensityUtil.dp2px(mContext, 85.33f)));
            detailTextContainer.addView(iconView);

            titleView = new TextView(mContext);
            titleView.setSingleLine();
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23.33f);
            LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLp.setMargins(0, DensityUtil.dp2px(mContext, 20), 0, 0);
            titleView.setLayoutParams(titleLp);
            detailTextContainer.addView(titleView);

            descView = new TextView(mContext);
            descView.setSingleLine();
            descView.setTextColor(Color.WHITE);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.67f);
            LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            descLp.setMargins(0, DensityUtil.dp2px(mContext, 10), 0, 0);
            descView.setLayoutParams(descLp);
            detailTextContainer.addView(descView);

            detailContainer.addView(detailTextContainer);

            actionButton = new ClickableButton(mContext);
            // This is the default (download) image. applyButtonBackground replaces it when the ad
            // carries app info.
            actionButton.setBackgroundDrawable(DrawableUtil.createPressedDrawable(
                    mContext,
                    DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_splash_click_bn_normal_img.png"),
                    DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_splash_click_bn_pressed_img.png")));
            RelativeLayout.LayoutParams actionLp = new RelativeLayout.LayoutParams(
                    DensityUtil.dp2px(mContext, 133.33f),
                    DensityUtil.dp2px(mContext, 33.33f));
            // The button is centred horizontally and sits 54.33 dp above the container's bottom
            // edge, 133.33 by 33.33 dp in size.
            actionLp.setMargins(0, 0, 0, DensityUtil.dp2px(mContext, 54.33f));
            actionLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            actionLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            actionButton.setLayoutParams(actionLp);
            detailContainer.addView(actionButton);
        }

        /** 跳过按钮 */
        skipButton = new TextView(mContext);
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        skipButton.setTextColor(Color.WHITE);
        skipButton.setGravity(Gravity.CENTER);
        skipButton.setBackgroundDrawable(DrawableUtil.getAssetDrawable(mContext, "vivo_module_biz_ui_splash_skip_bn_img.png"));
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.setMargins(
                0,
                0,
                DensityUtil.dp2px(mContext, 10),
                DensityUtil.dp2px(mContext, 6.67f));
        // The horizontal position is always the end edge. The vertical rule depends on the config
        // value read next.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

        //位于右下角-1，位于右上角-2--config里面，如果没有，默认为右下角，-1
        int skipButtonConfigValue = ConfigManager.getInstance().getInt("SKIP_BTN_LOCATION", 1);
        VADLog.e("skipButtonConfigValue from localhost:", skipButtonConfigValue + "");
        if (1 == skipButtonConfigValue) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if (2 == skipButtonConfigValue) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayoutParams.setMargins(
                    0,
                    DensityUtil.dp2px(mContext, 10),
                    DensityUtil.dp2px(mContext, 10),
                    0);
        }
        skipButton.setPadding(DensityUtil.dp2px(mContext, 11),DensityUtil.dp2px(mContext, 4.5f),DensityUtil.dp2px(mContext, 11),DensityUtil.dp2px(mContext, 4.5f));
        skipButton.setLayoutParams(relativeLayoutParams);
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping does not go through handleClick. It only dismisses with SKIP_AD, which
                // reports how long the ad was shown.
                dismissAd(DismissReason.SKIP_AD);
            }
        });
        rootLayout.addView(skipButton);

        /**
         * logo
         */
        logoView = new ImageView(mContext);
        RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(
                DensityUtil.dp2px(mContext, 26.67f),
                DensityUtil.dp2px(mContext, 14.00f));
        // The logo is 26.67 by 14 dp and always sits at the bottom start corner, whatever the skip
        // button config says.
        logoLp.addRule(RelativeLayout.ALIGN_PARENT_START);

        VADLog.e("skipButtonConfigValue from localhost:", skipButtonConfigValue + "");
        logoLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        logoView.setImageBitmap(DrawableUtil.getAssetBitmap(mContext, "vivo_module_biz_ui_splash_logo_img.png"));
        logoView.setLayoutParams(logoLp);
        rootLayout.addView(logoView);

        // The root fills the caller's container. This line needs containerView to be non-null.
        containerView.addView(rootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Both styles start hidden. renderAd makes exactly one of them visible.
        normalContainer.setVisibility(View.GONE);
        detailContainer.setVisibility(View.GONE);

        // Clicks on the containers, images and action button all go to onADWidgetClick. The skip
        // button only dismisses.
        detailContainer.setOnADWidgetClickListener(this);
        // normalContainer itself gets no listener. Plain-style taps come from normalImage, which
        // fills it.
        normalImage.setOnADWidgetClickListener(this);
        detailImage.setOnADWidgetClickListener(this);
        actionButton.setOnADWidgetClickListener(this);
    }

    @Override
    protected void updateCountdownText(int leftBtnSeconds) {
        // Example: 3 gives "点击跳过 3". Called once from startCountdown and once per tick, including
        // 0 right before the COUNT_FINISH dismissal.
        skipButton.setText(String.format("点击跳过 %d", leftBtnSeconds));
    }

    private void applyGradient(int r, int g, int b) {
        // The same colour goes from alpha 127 at the top to 204 at the bottom. With the fallback
        // colour #55C5FF that is argb(127, 85, 197, 255) down to argb(204, 85, 197, 255).
        int color1 = Color.argb(127, r, g, b);
        int color2 = Color.argb(204, r, g, b);
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{color1, color2});
        // setBackground exists from API 16 (JELLY_BEAN). Older versions take the
        // setBackgroundDrawable path instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            detailContainer.setBackground(gradient);
        } else {
            detailContainer.setBackgroundDrawable(gradient);
        }
        // The gradient is also set as detailImage's drawable, not only as the container
        // background.
        detailImage.setImageDrawable(gradient);

    }

    private void applyPaletteColors(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // FIT_XY stretches the whole bitmap into the square icon rather than cropping it.
        iconView.setScaleType(ScaleType.FIT_XY);
        iconView.setImageBitmap(bitmap);
        new Palette.PaletteBuilder(bitmap).generate(new Palette.PaletteListener() {
            @Override
            public void onGenerated(Palette palette) {
                // Uses the palette's vibrant colour, or #55C5FF when the palette gives none. Only
                // its RGB parts are kept; alpha is set in applyGradient.
                int color = palette.getVibrantColor(Color.parseColor("#55C5FF"));
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                applyGradient(r, g, b);
            }
        });
    }

    @Override
    public void onADWidgetClick(View view, int x, int y, boolean isActionButton) {

        VADLog.e("SplashAD", "clickViewRootView= " + (view instanceof SplashContainerLayout));
        VADLog.e("SplashAD", "clickViewADButton= " + (view instanceof ClickableButton));

        VADLog.d("SplashAD", "ad click:" + x + " " + y);

        // The widget's own flag is used only when the ad has no app info. Otherwise the button or
        // image click type decides. Example: tapping the image with imageClickType 1 counts as a
        // button click.
        boolean isButtonInfo = isActionButton;
        if (null != adModel.getAppInfo()) {
            if (view instanceof ClickableButton) {
                isButtonInfo = 1 == adModel.getAppInfo().getButtonClickType();
            } else {
                isButtonInfo = 1 == adModel.getAppInfo().getImageClickType();
            }
        }

        // handleClick reports the tap and then also dismisses the ad with CLICK_AD.
        handleClick(adModel, x, y, isButtonInfo);
    }
}
