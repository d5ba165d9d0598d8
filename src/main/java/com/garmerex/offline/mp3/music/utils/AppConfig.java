package com.garmerex.offline.mp3.music.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Settings and ad state shared by every screen
 */
public class AppConfig {
    public static final String[] tabTitles = {"Songs", "Artists", "Albums", "Playlists", "Settings"};

    /**
     * Short fades that a tapped button or row plays
     */
    public static final Animation buttonAnimation = new AlphaAnimation(0.4f, 1f);
    public static final Animation clickAnimation = new AlphaAnimation(0.6f, 1f);

    static {
        buttonAnimation.setDuration(200);
        clickAnimation.setDuration(150);
    }

    public static AdRequest adRequest = new AdRequest();

    /**
     * Ad views made by AdFactory in MainActivity.onCreate
     */
    public static NativeExpressAdView exitInterstitial;
    public static NativeExpressAdView exitBanner;
    public static NativeExpressAdView tabAdOne;
    public static NativeExpressAdView tabAdTwo;
    public static NativeExpressAdView bottomAd;
    public static NativeExpressAdView nativeAd;

    public static boolean exitInterstitialShown;
    public static boolean tabAdOneShown;
    public static boolean tabAdTwoShown;
    public static boolean bottomAdShown;
    public static boolean nativeAdShown;
    public static boolean adShowing;

    /**
     * Screen changes counted by AdFactory.onScreenChanged; a pending one shows the interstitial
     * on every fifth
     */
    public static boolean adPending;
    public static int adCounter;
}
