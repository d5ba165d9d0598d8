package com.garmerex.offline.mp3.music.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.offline.mp3.music.models.Song;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.List;

/**
 * Makes the ad views and mixes them into lists; also small helpers for the playing bar
 */
public class AdFactory {

    /**
     * Position as a percentage of duration, 0 when the duration is unknown
     */
    public static int getProgressPercentage(int position, int duration) {
        if (duration <= 0) {
            return 0;
        }
        return (int) Math.min(100, Math.max(0, position * 100L / duration));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static NativeExpressAdView createExitInterstitial(Context context) {
        return createAd(context);
    }

    public static NativeExpressAdView createExitBanner(Context context) {
        return createAd(context);
    }

    public static NativeExpressAdView createTabAd(Context context) {
        return createAd(context);
    }

    public static NativeExpressAdView createBottomAd(Context context) {
        return createAd(context);
    }

    public static NativeExpressAdView createNativeAd(Context context) {
        return createAd(context);
    }

    private static NativeExpressAdView createAd(Context context) {
        NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.loadAd(AppConfig.adRequest);
        return adView;
    }

    /**
     * Inserts the native ad as the list's third item once it has loaded
     */
    public static void addAds(List<Object> items) {
        if (AppConfig.nativeAdShown && AppConfig.nativeAd != null) {
            detach(AppConfig.nativeAd);
            items.add(Math.min(2, items.size()), AppConfig.nativeAd);
        }
    }

    public static void addPlayingAds(List<Object> items) {
        addAds(items);
    }

    /**
     * 0 for a song, 1 for an ad
     */
    public static int getItemType(List<Object> items, int position) {
        return items.get(position) instanceof Song ? 0 : 1;
    }

    /**
     * Puts the exit interstitial into container and requests an ad for it
     */
    public static void loadAd(ViewGroup container) {
        detach(AppConfig.exitInterstitial);
        container.addView(AppConfig.exitInterstitial);
        AppConfig.exitInterstitial.loadAd(AppConfig.adRequest);
    }

    /**
     * Takes an ad view out of the layout it was shown in, so it can be added to another
     */
    public static void detach(View ad) {
        if (ad.getParent() != null) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
    }

    /**
     * Counts a screen change; MainActivity.onResume then shows the interstitial on every fifth
     */
    public static void onScreenChanged(Activity activity, boolean showNow) {
        AppConfig.adCounter++;
        AppConfig.adPending = true;
    }

    /**
     * The ad service's floating button is not part of this app: nothing to show or hide
     */
    public static void setFloatingViewVisible(Activity activity, boolean visible) {
    }
}
