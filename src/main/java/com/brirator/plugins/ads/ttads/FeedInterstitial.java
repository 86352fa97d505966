/*
 * Shows one feed ad from the ad SDK as a full-width dialog, picking a layout from the ad's image
 * mode and reporting outcomes to a FeedInterstitialListener. Callers get an instance from Builder,
 * call loadAd() to inflate and bind the view, then call show(), which works only after a
 * successful load. bindData is shared by every layout: it registers the click areas with the SDK,
 * fills in the text and icon, and sets up the buttons by interaction type. Download ads also get a
 * progress listener and stop and remove buttons wired to the SDK's download controller. Closing,
 * whether through destroy(), the dislike icon or any other dismiss, reports onClose only if the
 * dialog was shown.
 */
package com.brirator.plugins.ads.ttads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.DownloadStatusController;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.brirator.framework.LyPlugin;
import com.brirator.framework.LySdk;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.plugins.TouTiaoAds.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FeedInterstitial extends Dialog {

    Context mContext;
    TTFeedAd mTTFeedAd;
    /**
     * Set only when loadAd produced a non-null view; show() refuses to display anything until
     * then.
     */
    boolean isInited = false;
    /**
     * Set by show(); the dismiss listener uses it so that dismissing a dialog that was never shown
     * sends no onClose.
     */
    boolean isShown = false;
    FeedInterstitialListener mAdListener;
    View mAdView;

    /**
     * Maps each view holder to the download listener most recently registered for it; the
     * listeners compare themselves against this entry before touching the buttons.
     */
    private Map<AdViewHolder, TTAppDownloadListener> mTTAppDownloadListenerMap = new WeakHashMap<>();

    /**
     * Passes a null container, so the inflated layout root itself becomes the content view. Zero
     * decor padding plus a MATCH_PARENT width make the dialog span the full screen width, and the
     * transparent decor background leaves only the layout's own background visible. Returns null
     * when the ad is null or its image mode has no layout.
     */
    protected View initAdView() {
        View viewAd = getViewAd(mTTFeedAd, null);
        if (viewAd == null) {
            return null;
        }
        setContentView(viewAd);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        return viewAd;
    }

    /**
     * Must run before show(), because it is the only place isInited becomes true. Both outcomes go
     * straight to mAdListener, so a listener must have been set on the Builder.
     */
    public void loadAd() {
        mAdView = initAdView();
        if (mAdView != null) {
            isInited = true;
            mAdListener.onLoadSuccess();
        } else {
            mAdListener.onLoadFail(new AdError(AdError.CODE_AD_SHOW_FAIL, "init view null"));
        }
    }

    @Override
    public void show() {
        // Without a prior successful loadAd the dialog is never displayed and the caller gets
        // onShowFailed with code 3003.
        if (isInited) {
            super.show();
            isShown = true;
        } else {
            mAdListener.onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "not inited"));
        }
    }

    public void destroy() {
        // dismiss() fires the listener set in the constructor, so onClose reaches the caller only
        // when isShown is true.
        this.dismiss();
    }

    private FeedInterstitial(Builder builder) {
        // The dialog theme is looked up by name at runtime among the framework's style resources,
        // not through a compiled R constant.
        super(builder.mContext, LyPlugin.getFrameworkResourceIdentifier("ly_InterstitialTheme", "style"));

        mContext = builder.mContext;
        mTTFeedAd = builder.mTTFeedAd;
        mAdListener = builder.mAdListener;

        // Every dismiss path ends here: destroy(), the dislike icon and any dismiss triggered by
        // the system.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isShown) {
                    mAdListener.onClose();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A touch outside the dialog does not close it, so the ad stays up until the dislike
        // icon or another dismiss path closes it.
        setCanceledOnTouchOutside(false);
    }

    // Image modes: 2 small, 3 large, 4 group, 5 video, 16 vertical
    private View getViewAd(TTFeedAd feedAd, ViewGroup container) {
        // Both a null ad and an unlisted image mode yield null, which loadAd turns into
        // onLoadFail.
        if (null == feedAd) return null;

        if (feedAd.getImageMode() == 2) {
            return getSmallAdView(container, feedAd);
        } else if (feedAd.getImageMode() == 3) {
            return getLargeAdView(container, feedAd);
        } else if (feedAd.getImageMode() == 4) {
            return getGroupAdView(container, feedAd);
        } else if (feedAd.getImageMode() == 5) {
            return getVideoView(container, feedAd);
        } else if (feedAd.getImageMode() == 16) {
            return getVerticalAdView(feedAd);
        }
        return null;
    }

    /**
     * Holds the widgets bindData needs; each subclass adds its own image slots. mStopButton stays
     * null when a layout never looks it up (the vertical layout), so every use of it is
     * null-checked.
     */
    private static class AdViewHolder {
        TextView mTitle;
        TextView mSource;
        TextView mDescription;
        ImageView mIcon;
        Button mCreativeButton;

        Button mStopButton;
        Button mRemoveButton;
        ImageView mDislike;
    }

    /**
     * Inflates with a null root and returns the layout root. Unlike the other builders, it sets no
     * view tag and never looks up a stop button.
     */
    private View getVerticalAdView(TTFeedAd feedAd) {

        View convertView = LayoutInflater.from(getContext())
                .inflate(R.layout.listitem_ad_vertical_pic, null);
        VerticalAdViewHolder verticalAdViewHolder = new VerticalAdViewHolder();
        verticalAdViewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_listitem_ad_title);
        verticalAdViewHolder.mSource = (TextView) convertView.findViewById(R.id.tv_listitem_ad_source);
        verticalAdViewHolder.mDescription = (TextView) convertView.findViewById(R.id.tv_listitem_ad_desc);
        verticalAdViewHolder.mVerticalImage = (ImageView) convertView.findViewById(R.id.iv_listitem_image);
        verticalAdViewHolder.mIcon = (ImageView) convertView.findViewById(R.id.iv_listitem_icon);
        verticalAdViewHolder.mDislike = (ImageView) convertView.findViewById(R.id.iv_listitem_dislike);
        verticalAdViewHolder.mCreativeButton = (Button) convertView.findViewById(R.id.btn_listitem_creative);
        verticalAdViewHolder.mRemoveButton = (Button) convertView.findViewById(R.id.btn_listitem_remove);
        bindData(convertView, verticalAdViewHolder, feedAd);
        // Only the first image is used; a missing, null or invalid image leaves the ImageView as
        // the layout defines it.
        if (feedAd.getImageList() != null && !feedAd.getImageList().isEmpty()) {
            TTImage image = feedAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                Glide.with(mContext).load(image.getImageUrl()).into(verticalAdViewHolder.mVerticalImage);
            }
        }
        return convertView;
    }

    private View getSmallAdView(ViewGroup container, TTFeedAd feedAd) {

        // With a null container, as getViewAd passes, inflate returns the layout root rather than
        // a parent view.
        View convertView = LayoutInflater.from(getContext())
                .inflate(R.layout.listitem_ad_small_pic, container);
        SmallAdViewHolder smallAdViewHolder = new SmallAdViewHolder();
        smallAdViewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_listitem_ad_title);
        smallAdViewHolder.mSource = (TextView) convertView.findViewById(R.id.tv_listitem_ad_source);
        smallAdViewHolder.mDescription = (TextView) convertView.findViewById(R.id.tv_listitem_ad_desc);
        smallAdViewHolder.mSmallImage = (ImageView) convertView.findViewById(R.id.iv_listitem_image);
        smallAdViewHolder.mIcon = (ImageView) convertView.findViewById(R.id.iv_listitem_icon);
        smallAdViewHolder.mDislike = (ImageView) convertView.findViewById(R.id.iv_listitem_dislike);
        smallAdViewHolder.mCreativeButton = (Button) convertView.findViewById(R.id.btn_listitem_creative);
        smallAdViewHolder.mStopButton = (Button) convertView.findViewById(R.id.btn_listitem_stop);
        smallAdViewHolder.mRemoveButton = (Button) convertView.findViewById(R.id.btn_listitem_remove);

        // Stores the holder on the view before binding, as the large, group and video builders
        // also do.
        convertView.setTag(smallAdViewHolder);
        bindData(convertView, smallAdViewHolder, feedAd);

        if (feedAd.getImageList() != null && !feedAd.getImageList().isEmpty()) {
            TTImage image = feedAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                Glide.with(mContext).load(image.getImageUrl()).into(smallAdViewHolder.mSmallImage);
            }
        }

        return convertView;
    }

    private static class VerticalAdViewHolder extends AdViewHolder {
        ImageView mVerticalImage;
    }

    private static class SmallAdViewHolder extends AdViewHolder {
        ImageView mSmallImage;
    }

    private View getLargeAdView(ViewGroup container, TTFeedAd feedAd) {

        View convertView = LayoutInflater.from(getContext())
                .inflate(R.layout.listitem_ad_large_pic, container);
        LargeAdViewHolder largeAdViewHolder = new LargeAdViewHolder();
        largeAdViewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_listitem_ad_title);
        largeAdViewHolder.mDescription = (TextView) convertView.findViewById(R.id.tv_listitem_ad_desc);
        largeAdViewHolder.mSource = (TextView) convertView.findViewById(R.id.tv_listitem_ad_source);
        largeAdViewHolder.mLargeImage = (ImageView) convertView.findViewById(R.id.iv_listitem_image);
        largeAdViewHolder.mIcon = (ImageView) convertView.findViewById(R.id.iv_listitem_icon);
        largeAdViewHolder.mDislike = (ImageView) convertView.findViewById(R.id.iv_listitem_dislike);
        largeAdViewHolder.mCreativeButton = (Button) convertView.findViewById(R.id.btn_listitem_creative);
        largeAdViewHolder.mStopButton = (Button) convertView.findViewById(R.id.btn_listitem_stop);
        largeAdViewHolder.mRemoveButton = (Button) convertView.findViewById(R.id.btn_listitem_remove);
        convertView.setTag(largeAdViewHolder);
        bindData(convertView, largeAdViewHolder, feedAd);
        if (feedAd.getImageList() != null && !feedAd.getImageList().isEmpty()) {
            TTImage image = feedAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                Glide.with(mContext).load(image.getImageUrl()).into(largeAdViewHolder.mLargeImage);
            }
        }
        return convertView;
    }

    private static class LargeAdViewHolder extends AdViewHolder {
        ImageView mLargeImage;
    }

    private View getGroupAdView(ViewGroup container, TTFeedAd feedAd) {
        View convertView = LayoutInflater.from(getContext())
                .inflate(R.layout.listitem_ad_group_pic, container);
        GroupAdViewHolder groupAdViewHolder = new GroupAdViewHolder();
        groupAdViewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_listitem_ad_title);
        groupAdViewHolder.mSource = (TextView) convertView.findViewById(R.id.tv_listitem_ad_source);
        groupAdViewHolder.mDescription = (TextView) convertView.findViewById(R.id.tv_listitem_ad_desc);
        groupAdViewHolder.mGroupImage1 = (ImageView) convertView.findViewById(R.id.iv_listitem_image1);
        groupAdViewHolder.mGroupImage2 = (ImageView) convertView.findViewById(R.id.iv_listitem_image2);
        groupAdViewHolder.mGroupImage3 = (ImageView) convertView.findViewById(R.id.iv_listitem_image3);
        groupAdViewHolder.mIcon = (ImageView) convertView.findViewById(R.id.iv_listitem_icon);
        groupAdViewHolder.mDislike = (ImageView) convertView.findViewById(R.id.iv_listitem_dislike);
        groupAdViewHolder.mCreativeButton = (Button) convertView.findViewById(R.id.btn_listitem_creative);
        groupAdViewHolder.mStopButton = (Button) convertView.findViewById(R.id.btn_listitem_stop);
        groupAdViewHolder.mRemoveButton = (Button) convertView.findViewById(R.id.btn_listitem_remove);
        convertView.setTag(groupAdViewHolder);
        bindData(convertView, groupAdViewHolder, feedAd);
        // All three slots load only when at least three images exist; with two images, none of the
        // three is loaded.
        if (feedAd.getImageList() != null && feedAd.getImageList().size() >= 3) {

            TTImage image1 = feedAd.getImageList().get(0);
            TTImage image2 = feedAd.getImageList().get(1);
            TTImage image3 = feedAd.getImageList().get(2);

            if (image1 != null && image1.isValid()) {
                Glide.with(mContext).load(image1.getImageUrl()).into(groupAdViewHolder.mGroupImage1);
            }

            if (image2 != null && image2.isValid()) {
                Glide.with(mContext).load(image2.getImageUrl()).into(groupAdViewHolder.mGroupImage2);
            }

            if (image3 != null && image3.isValid()) {
                Glide.with(mContext).load(image3.getImageUrl()).into(groupAdViewHolder.mGroupImage3);
            }
        }
        return convertView;
    }

    private static class GroupAdViewHolder extends AdViewHolder {
        ImageView mGroupImage1;
        ImageView mGroupImage2;
        ImageView mGroupImage3;
    }

    private View getVideoView(ViewGroup container, TTFeedAd feedAd) {
        View convertView = LayoutInflater.from(getContext())
                .inflate(R.layout.listitem_ad_large_video, container);
        VideoAdViewHolder videoAdViewHolder = new VideoAdViewHolder();
        videoAdViewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_listitem_ad_title);
        videoAdViewHolder.mDescription = (TextView) convertView.findViewById(R.id.tv_listitem_ad_desc);
        videoAdViewHolder.mSource = (TextView) convertView.findViewById(R.id.tv_listitem_ad_source);
        videoAdViewHolder.videoView = (FrameLayout) convertView.findViewById(R.id.iv_listitem_video);
        videoAdViewHolder.mIcon = (ImageView) convertView.findViewById(R.id.iv_listitem_icon);
        videoAdViewHolder.mDislike = (ImageView) convertView.findViewById(R.id.iv_listitem_dislike);
        videoAdViewHolder.mCreativeButton = (Button) convertView.findViewById(R.id.btn_listitem_creative);
        videoAdViewHolder.mStopButton = (Button) convertView.findViewById(R.id.btn_listitem_stop);
        videoAdViewHolder.mRemoveButton = (Button) convertView.findViewById(R.id.btn_listitem_remove);
        convertView.setTag(videoAdViewHolder);

        // The listener is set before bindData and the ad's view are attached; all of its callbacks
        // are empty.
        feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ad) {

            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {

            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {

            }

            @Override
            public void onProgressUpdate(long current, long duration) {

            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {

            }
        });

        bindData(convertView, videoAdViewHolder, feedAd);

        // The SDK's video view is attached only if it has no parent, because an Android view can
        // belong to one parent only. removeAllViews clears whatever the container held first.
        if (videoAdViewHolder.videoView != null) {
            View viewAd = feedAd.getAdView();
            if (viewAd != null && viewAd.getParent() == null) {
                videoAdViewHolder.videoView.removeAllViews();
                videoAdViewHolder.videoView.addView(viewAd);
            }
        }
        return convertView;
    }

    private static class VideoAdViewHolder extends AdViewHolder {
        FrameLayout videoView;
    }

    private void bindDislikeCustom(View dislikeView, final TTFeedAd feedAd) {
        // Tapping the dislike icon closes the dialog through destroy(), which leads to onClose if
        // the dialog was shown.
        dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
            }
        });
    }

    /**
     * Shared by every layout builder. Registers the interaction areas with the SDK, fills in the
     * title, description, source and icon, and sets the button visibility and labels from the ad's
     * interaction type.
     */
    private void bindData(View adView, final AdViewHolder adViewHolder, final TTFeedAd feedAd) {

        bindDislikeCustom(adViewHolder.mDislike, feedAd);

        List<View> clickViewList = new ArrayList<>();
        // The whole ad view counts as a click area, and the creative button is registered apart
        // from it. The SDK reports the two through different callbacks, yet both become onClicked.
        clickViewList.add(adView);

        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(adViewHolder.mCreativeButton);
        // The cast requires every layout's root to be a ViewGroup.
        feedAd.registerViewForInteraction((ViewGroup) adView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    mAdListener.onClicked();
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    mAdListener.onClicked();
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    mAdListener.onShowSuccess();
                }
            }
        });

        adViewHolder.mTitle.setText(feedAd.getTitle());
        adViewHolder.mDescription.setText(feedAd.getDescription());
        // Only a null source is replaced with the fixed label; an empty string is shown as it is.
        adViewHolder.mSource.setText(feedAd.getSource() == null ? "广告来源" : feedAd.getSource());

        TTImage icon = feedAd.getIcon();
        if (icon != null && icon.isValid()) {
            Glide.with(mContext).load(icon.getImageUrl()).into(adViewHolder.mIcon);
        }

        final Button adCreativeButton = adViewHolder.mCreativeButton;

        // Interaction types: 2, 3 open a page, 4 downloads an app, 5 dials a number
        switch (feedAd.getInteractionType()) {
            // Only download ads show the stop and remove buttons and get the progress listener and
            // status controller.
            case 4:
                // The cast requires the dialog's context to be an Activity whenever a download ad
                // is bound.
                feedAd.setActivityForDownloadApp((Activity)mContext);
                adCreativeButton.setVisibility(View.VISIBLE);
                if (adViewHolder.mStopButton != null) {
                    adViewHolder.mStopButton.setVisibility(View.VISIBLE);
                }
                adViewHolder.mRemoveButton.setVisibility(View.VISIBLE);
                bindDownloadListener(adCreativeButton, adViewHolder, feedAd);
                bindDownLoadStatusController(adViewHolder, feedAd);
                break;
            case 2:
            case 3:
                adCreativeButton.setVisibility(View.VISIBLE);
                adCreativeButton.setText("查看详情");
                if (adViewHolder.mStopButton != null) {
                    adViewHolder.mStopButton.setVisibility(View.GONE);
                }
                adViewHolder.mRemoveButton.setVisibility(View.GONE);
                break;
            case 5:
                adCreativeButton.setVisibility(View.VISIBLE);
                adCreativeButton.setText("立即拨打");
                if (adViewHolder.mStopButton != null) {
                    adViewHolder.mStopButton.setVisibility(View.GONE);
                }
                adViewHolder.mRemoveButton.setVisibility(View.GONE);
                break;
            // An unrecognised interaction type hides all three buttons and shows a toast; the ad
            // still displays.
            default:
                adCreativeButton.setVisibility(View.GONE);
                if (adViewHolder.mStopButton != null) {
                    adViewHolder.mStopButton.setVisibility(View.GONE);
                }
                adViewHolder.mRemoveButton.setVisibility(View.GONE);
                LySdk.getInstance().showToast("交互类型异常");
                break;
        }
    }

    /**
     * Shows the download progress on the buttons; a listener only updates them
     * while it is still the one registered for its holder.
     */
    private void bindDownloadListener(final Button adCreativeButton, final AdViewHolder adViewHolder, TTFeedAd feedAd) {

        // Each callback first checks isValid and returns early if this listener is no longer the
        // one mapped to its holder, so a replaced listener cannot overwrite the buttons.
        TTAppDownloadListener mDownloadListener = new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                if (!isValid()) {
                    return;
                }
                adCreativeButton.setText("开始下载");
                if (adViewHolder.mStopButton != null) {
                    adViewHolder.mStopButton.setText("开始下载");
                }

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                // A total of zero or less shows 0% and avoids dividing by zero when the size is
                // not yet known.
                if (totalBytes <= 0L) {
                    adCreativeButton.setText("0%");
                } else {
                    // Multiplies before dividing in long arithmetic, and the result is truncated.
                    // With currBytes 1023 and totalBytes 2048: 102300 / 2048 = 49, shown as "49%".
                    adCreativeButton.setText((currBytes * 100 / totalBytes) + "%");
                }
                if (adViewHolder.mStopButton != null) {
                    adViewHolder.mStopButton.setText("下载中");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                if (totalBytes <= 0L) {
                    adCreativeButton.setText("0%");
                } else {
                    // Same percentage as onDownloadActive; only the stop button's label shows that
                    // the download is paused.
                    adCreativeButton.setText((currBytes * 100 / totalBytes) + "%");
                }
                if (adViewHolder.mStopButton != null) {
                    adViewHolder.mStopButton.setText("下载暂停");
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                adCreativeButton.setText("重新下载");
                if (adViewHolder.mStopButton != null) {
                    adViewHolder.mStopButton.setText("重新下载");
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                adCreativeButton.setText("点击打开");
                if (adViewHolder.mStopButton != null) {
                    adViewHolder.mStopButton.setText("点击打开");
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                adCreativeButton.setText("点击安装");
                if (adViewHolder.mStopButton != null) {
                    adViewHolder.mStopButton.setText("点击安装");
                }
            }

            // Compares by identity against the current map entry for the holder, so two different
            // listeners never both count as current.
            private boolean isValid() {
                return mTTAppDownloadListenerMap.get(adViewHolder) == this;
            }
        };
        // The map entry is written after the listener is handed to the SDK, so the listener counts
        // as current only once the next line has run.
        feedAd.setDownloadListener(mDownloadListener);
        mTTAppDownloadListenerMap.put(adViewHolder, mDownloadListener);
    }

    /**
     * Binds the stop and remove buttons to the ad's download status controller.
     */
    private void bindDownLoadStatusController(final AdViewHolder holder, TTFeedAd feedAd) {
        // The controller is fetched once at bind time and may be null; both click handlers check
        // it on every tap.
        final DownloadStatusController controller = feedAd.getDownloadStatusController();
        if (holder.mStopButton != null) {
            holder.mStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controller != null) {
                        // The stop button leaves the download's state change to the controller.
                        controller.changeDownloadStatus();
                    }
                }
            });
        }

        holder.mRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    controller.cancelDownload();
                    // The toast appears only when there was a controller to cancel the download.
                    LySdk.getInstance().showToast("取消下载");
                }
            }
        });
    }

    /**
     * Collects the context, ad and listener for the private constructor. The listener is optional
     * here but required by every callback path in the dialog.
     */
    public static class Builder {

        Context mContext;
        TTFeedAd mTTFeedAd;
        FeedInterstitialListener mAdListener;

        /**
         * The context becomes the dialog's context, and for download ads it must be an Activity.
         */
        public Builder(Context context, TTFeedAd feedAd) {
            mContext = context;
            mTTFeedAd = feedAd;
        }

        public Builder setAdListener(FeedInterstitialListener listener) {
            mAdListener = listener;
            return this;
        }

        /**
         * Only builds the dialog; no view is inflated until loadAd is called.
         */
        public FeedInterstitial build() {
            return new FeedInterstitial(this);
        }
    }
}
