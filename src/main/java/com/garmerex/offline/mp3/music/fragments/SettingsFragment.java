/*
 * Builds a settings screen whose rows open outside activities: a feedback email, the app's store
 * listing, a developer store page, a share chooser, and an interstitial ad behind a gift row.
 * onViewCreated attaches each row's click to one private helper. It also fills the fields those
 * helpers read: packageInfo for the listing link, giftProgress for the spinner and interstitialAd
 * for the gift. The ad is first requested while the view is created. Its listener shows the gift
 * row once an ad loads, retries failed loads using retryCount, and requests a fresh ad after one
 * is closed. The helpers therefore depend on onViewCreated having run first.
 */
package com.garmerex.offline.mp3.music.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmerex.offline.mp3.music.utils.AppConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.musicplayer.mp3player.totalmusic.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {

    /**
     * Created and first requested in onViewCreated; showGiftAd, its timer callback and the ad
     * listener all use this one instance.
     */
    private InterstitialAd interstitialAd;
    /**
     * Retries made since the last closed ad; the listener stops re-requesting once it reaches 3,
     * and onAdClosed sets it back to 0.
     */
    private int retryCount = 0;
    /**
     * Spinner shown while showGiftAd waits for an ad that was not ready yet; assigned in
     * onViewCreated.
     */
    private ProgressBar giftProgress;

    /**
     * Set in onViewCreated from the package manager; openPlayStore reads its packageName to build
     * the listing link.
     */
    private PackageInfo packageInfo;

    private void openPlayStore() {
        try {
            // The market: scheme is tried first; when no installed app handles it, startActivity
            // throws ActivityNotFoundException and the same listing opens as a web page instead.
            Uri uri = Uri.parse("market://details?id=" + packageInfo.packageName);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageInfo.packageName);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private void openDeveloperPage() {
        try {
            // Same two-step open as openPlayStore, but for a fixed developer page rather than this
            // package's listing.
            Uri uri = Uri.parse("market://developer?id=Sample+Studio");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private void shareApp() {
        List<Intent> targetedShareIntents = new ArrayList<>();
        String share_types[] = {"facebook", "twitter", "plus", "line", "zalo", "gmail"};

        // Each type adds at most one intent, so the list ends with zero to six entries, one per
        // matched type.
        for (String share_type : share_types) {
            Intent targetedShareIntent = createShareIntent(share_type);
            if (targetedShareIntent != null) {
                targetedShareIntents.add(targetedShareIntent);
            }
        }

        // With no matched app there is nothing to share to. The first matched intent becomes the
        // chooser's main target. The rest go in EXTRA_INITIAL_INTENTS as extra entries, in
        // share_types order.
        if (targetedShareIntents.isEmpty()) {
            return;
        }
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
        startActivity(chooserIntent);
    }

    /**
     * Shows the ad at once when it is already loaded; otherwise shows the spinner, requests again
     * and gives that request one fixed wait.
     */
    private void showGiftAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            giftProgress.setVisibility(View.VISIBLE);
            interstitialAd.loadAd(AppConfig.adRequest);
            // Start and interval are both 5000 ms, so this is one 5-second wait and onTick does
            // nothing. show() runs after the wait only if isLoaded() is true by then; otherwise the
            // tap ends with just the spinner hidden.
            new CountDownTimer(5000L, 5000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    giftProgress.setVisibility(View.GONE);
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }.start();
        }
    }

    /**
     * Returns an ACTION_SEND text intent bound to the first resolved activity whose lowercased
     * package or class name contains type. It returns null when nothing matches or no activity
     * handles text/plain. Matching is by substring: for type "plus", any package with "plus"
     * anywhere in its name is taken.
     */
    private Intent createShareIntent(String type) {
        boolean found = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        // gets the list of activities that can handle the share intent.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // The break makes the first matching entry win, and the extras are only added at
                // that point, so a null return never carries them.
                if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                        info.activityInfo.name.toLowerCase().contains(type)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, "Music Player");
                    share.putExtra(Intent.EXTRA_TEXT, "http://play.google" +
                            ".com/store/apps/details?id=com.example.musicplayer");
                    // setPackage pins the intent to that one app, so it appears in shareApp's
                    // chooser as a single direct target.
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found)
                return null;
            return share;
        }
        return null;
    }

    /**
     * Every call returns a new instance, so a recreated activity holds none of an earlier one's.
     */
    public static SettingsFragment getInstance(int position) {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Each plain row plays the shared click animation on the tapped view v, then calls its
        // helper.
        LinearLayout ll_settings_feedback = (LinearLayout) view.findViewById(R.id.ll_settings_feedback);
        ll_settings_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AppConfig.clickAnimation);
                sendFeedback();
            }
        });

        LinearLayout ll_settings_rate = (LinearLayout) view.findViewById(R.id.ll_settings_rate);
        ll_settings_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AppConfig.clickAnimation);
                openPlayStore();
            }
        });

        LinearLayout ll_settings_moreapp = (LinearLayout) view.findViewById(R.id.ll_settings_moreapp);
        ll_settings_moreapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AppConfig.clickAnimation);
                openDeveloperPage();
            }
        });

        LinearLayout ll_settings_share = (LinearLayout) view.findViewById(R.id.ll_settings_share);
        ll_settings_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AppConfig.clickAnimation);
                shareApp();
            }
        });

        // Declared final so the anonymous ad listener below can change its visibility.
        final RelativeLayout ll_settings_gift = (RelativeLayout) view.findViewById(R.id.ll_settings_gift);
        // The gift row stays hidden until the listener's onAdLoaded callback makes it visible.
        ll_settings_gift.setVisibility(View.GONE);
        ll_settings_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AppConfig.clickAnimation);
                showGiftAd();
            }
        });

        giftProgress = (ProgressBar) view.findViewById(R.id.pb_settings_gift);
        // MULTIPLY tints the spinner's indeterminate drawable with the toolbar color.
        giftProgress.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorToolbar), PorterDuff.Mode.MULTIPLY);

        TextView tv_settings_version = (TextView) view.findViewById(R.id.tv_settings_version);
        try {
            // A failure here is caught and ignored, so the version line keeps whatever text the
            // layout gave it.
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            tv_settings_version.setText(getResources().getString(R.string.app_version) + " " + packageInfo.versionName);
        } catch (Exception e) {
        }

        // The first request goes out here, so an ad may already be loaded by the time the gift row
        // is tapped.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id_gift_new));
        interstitialAd.loadAd(AppConfig.adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Nothing in this class hides the row again once it is shown, even after the ad
                // has been shown and closed.
                ll_settings_gift.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Each error callback re-requests at most three times, so one cycle makes at most
                // four requests (the first plus three retries). onAdClosed resets the count and
                // requests again.
                if (retryCount < 3) {
                    interstitialAd.loadAd(AppConfig.adRequest);
                    retryCount++;
                }
            }

            @Override
            public void onAdClosed() {
                // Clearing the count before reloading gives the next ad its own three retries; the
                // reload lets a later tap show an ad without waiting.
                retryCount = 0;
                interstitialAd.loadAd(AppConfig.adRequest);
            }
        });

    }

    private void sendFeedback() {
        // ACTION_SENDTO with a mailto: URI resolves only to apps that handle that scheme.
        Intent send = new Intent(Intent.ACTION_SENDTO);
        String uriText = "mailto:" + "feedback@mail.example";
        Uri uri = Uri.parse(uriText);
        send.setData(uri);
        send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title));
        try {
            // If starting the chooser throws ActivityNotFoundException, a short toast explains
            // that no email app is available.
            startActivity(Intent.createChooser(send, "Send feedback"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.msg_no_email_app, Toast.LENGTH_SHORT).show();
        }
    }

}
