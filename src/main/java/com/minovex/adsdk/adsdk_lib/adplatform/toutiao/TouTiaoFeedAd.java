/*
 * Loads a feed ad from the bytedance open ad SDK and renders it into a caller's container, using a
 * layout chosen by style and the ad's image mode. showAd hands the container to initView, and
 * displayView requests ads for codeId with this object as listener. onFeedAdLoad keeps the first
 * ad and reports it loaded. buildView inflates the matching layout, fills the icon, logo, texts,
 * button and media from the stored ad, and registers the click areas with the SDK. detachView
 * empties the container and drops both the ad and the loader.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.minovex.adsdk.adsdk_lib.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.AdSdkConfig;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.BaseAdController;

import java.util.ArrayList;
import java.util.List;

public class TouTiaoFeedAd extends BaseAdController implements TTAdNative.FeedAdListener
{
    private String codeId;
    private String style;
    private TTAdNative adNative;
    private TTNativeAd nativeAd;
    /**
     * AQuery loads the remote icon and media image URLs into their ImageViews.
     */
    private AQuery query;

    public TouTiaoFeedAd(Context context, String style, String codeId)
    {
        super(context);
        this.codeId = codeId;
        this.style = style;

        query = new AQuery(context);
        adNative= TTAdSdk.getAdManager().createAdNative(context);
    }

    @Override
    protected boolean allowsEmptyView()
    {
        return true;
    }

    @Override
    protected void detachView(View adView)
    {
        if (adView!=null)
        {
            ViewGroup viewGroup = (ViewGroup) adView;
            viewGroup.removeAllViews();
        }
        nativeAd = null;
        // With adNative cleared, displayView cannot run again on this instance after detachView.
        adNative = null;
    }

    @Override
    protected View buildView(Context context, View adView, String codeId)
    {
        // Returns null without touching the container when no ad has loaded yet.
        if (nativeAd==null)
        {
            AdLog.logMessage("Toutiao error mNativeAd is null :"+codeId);
            return null;
        }

        ViewGroup viewGroup = (ViewGroup) adView;
        viewGroup.removeAllViews();

        // The name joins style, "-tt-" and the image mode, so style "feed" with mode 3 gives
        // "feed-tt-3". getSampleCount maps that name to a layout resource, and -1 means there is
        // none.
        int layoutRes = AdSdkConfig.getSampleCount(TouTiaoLayoutNames.buildLayoutName(style,nativeAd.getImageMode()));
        if (layoutRes==-1)
        {
            AdLog.logMessage("Toutiao "+style +" error layoutRes is null :"+codeId);
            return null;
        }

        // The layout is inflated with attachToRoot false and then added explicitly, so its layout
        // params come from viewGroup.
        View view = LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
        viewGroup.addView(view);

        // A lookup returns null when the chosen layout lacks that id, so each view below is filled
        // only if it is present.
        ImageView img_close =   view.findViewById(AdResourceIds.Id.adIconImg);
        ImageView img_logo =    view.findViewById(AdResourceIds.Id.adChoices);
        TextView text_desc =  view.findViewById(AdResourceIds.Id.adTitleTv);
        TextView text_name =  view.findViewById(AdResourceIds.Id.adDescTv);
        Button button = view.findViewById(AdResourceIds.Id.adBtn);

        if (img_close!=null)
        {
            query.id(img_close).image(nativeAd.getIcon().getImageUrl());
        }

        if (img_logo!=null)
        {
            img_logo.setImageBitmap(nativeAd.getAdLogo());
        }

        if (text_desc!=null)
        {
            text_desc.setText(nativeAd.getTitle());
        }
        if (text_name!=null)
        {
            text_name.setText(nativeAd.getDescription());
        }
        // The button is shown only when the ad has non-empty button text, and is hidden otherwise.
        if (button!=null && !TextUtils.isEmpty(nativeAd.getButtonText()))
        {
            button.setVisibility(View.VISIBLE);
            button.setText(nativeAd.getButtonText());
        }
        else if (button!=null)
        {
            button.setVisibility(View.GONE);
        }

        // A tap anywhere on the container counts as an ad click. The media view is added to this
        // list after the switch.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(viewGroup);
        List<View> creativeViewList = new ArrayList<>();
        //如果需要点击图片后下载应用，请传入图片的控件
        if (button != null) {
            //触发创意广告的view（点击下载或拨打电话）
            creativeViewList.add(button);
        }
        // Each case expects adMediaView to be of a matching type. Modes 2 and 3 need an ImageView,
        // mode 4 needs a ViewGroup with three ImageView children, and mode 5 needs a ViewGroup.
        // Other modes leave the media area untouched.
        int imageMode = nativeAd.getImageMode();
        switch (imageMode){
            // small image
            case 2:
                ImageView mediaView1 = (ImageView)view.findViewById(AdResourceIds.Id.adMediaView);
                query.id(mediaView1).image(nativeAd.getImageList().get(0).getImageUrl());
                break;
            // large image
            case 3:
                ImageView mediaView2 = (ImageView)view.findViewById(AdResourceIds.Id.adMediaView);
                query.id(mediaView2).image(nativeAd.getImageList().get(0).getImageUrl());
                break;
            // group of up to three images
            case 4:
                ViewGroup mediaView4 = (ViewGroup) view.findViewById(AdResourceIds.Id.adMediaView);
                List<ImageView> imageViews2 = new ArrayList<>();
                imageViews2.add((ImageView)mediaView4.getChildAt(0));
                imageViews2.add((ImageView)mediaView4.getChildAt(1));
                imageViews2.add((ImageView)mediaView4.getChildAt(2));
                int index2=0;
                // Shows one child per image, up to three. For example, two images make children 0
                // and 1 visible, and the next loop hides child 2.
                for (int i = 0; i < nativeAd.getImageList().size(); i++) {
                    if (i < imageViews2.size()) {
                        ImageView imageView = imageViews2.get(i);
                        imageView.setVisibility(View.VISIBLE);
                        query.id(imageView).image(nativeAd.getImageList().get(i).getImageUrl());
                        index2++;
                    }
                }
                for (int j=index2;j<imageViews2.size();j++)
                {
                    imageViews2.get(j).setVisibility(View.GONE);
                }
                break;
            // video
            case 5:
                ViewGroup mediaView = (ViewGroup) view.findViewById(AdResourceIds.Id.adMediaView);
                // The SDK supplies the video view, which is placed inside the media container.
                mediaView.addView(nativeAd.getAdView());
                break;
            default:
                break;
        }

        // Added after the switch, so the click area is the same media view filled above.
        clickViewList.add(view.findViewById(AdResourceIds.Id.adMediaView));
        nativeAd.registerViewForInteraction(viewGroup, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener()
        {
            @Override
            public void onAdClicked(View view, TTNativeAd ad)
            {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad)
            {
            }

            @Override
            public void onAdShow(TTNativeAd ad)
            {
            }

        });

        return viewGroup;
    }

    @Override
    protected void displayView(View adView)
    {
        // Asks for two ads, though onFeedAdLoad keeps only the first.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(640, 320)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setOrientation(2)
                .build();
        adNative.loadFeedAd(adSlot, this);
    }

    public void showAd(View parent)
    {
        initView(parent, codeId);
        Log.e("TouTiao", "show");
    }

    @Override
    public void onError(int i, String s)
    {
        notifyError(s, i);
        Log.e("TouTiao", "s:"+s);
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> list)
    {
        Log.e("TouTiao", "success:"+list.size());

        // An empty list leaves nativeAd as it was and is reported as an error.
        if (list!=null && list.size()>0)
        {
            // buildView later reads this stored ad to fill the layout.
            this.nativeAd = list.get(0);
            notifyLoaded();
        }
        else
        {
            notifyError("Toutiao feed list is empty", -1);
        }
    }
}
