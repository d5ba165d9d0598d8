/*
 * Shows the current song's album art on the player screen, spins it while asked to, and drives a
 * native ad whose behaviour depends on whether art could be shown. setSong and setSpinning may be
 * called before the view exists: they keep the song and the spin flag, and onViewCreated applies
 * both and then calls refreshAds. With art on screen, refreshAds starts a CountDownTimer lasting
 * the song's duration that flips the ad on and off; without art, the ad is shown and loaded after
 * a one-second delay. The timer sits in a field shared by hideAd, onDestroyView, refreshAds and
 * scheduleAdToggle, and every path that drops or replaces it cancels it first.
 */
package com.garmerex.offline.mp3.music.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.utils.AppConfig;
import com.garmerex.offline.mp3.music.utils.BitmapUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.musicplayer.mp3player.totalmusic.R;

public class PlayerFragment extends Fragment {
    private ImageView albumArtView;
    private Context context;
    private boolean animateWhenReady;
    private RotateAnimation spinAnimation;
    private String currentSongId = null;
    private Song song;
    private NativeExpressAdView adView;
    private TextView closeAdsButton;
    /**
     * True only while a decoded bitmap is on screen; refreshAds reads it to choose between the
     * timed toggle and a plain delayed load.
     */
    private boolean artLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_playing_player, container, false);
        // One full turn about the view's centre, with the pivot at 0.5 of its own width and
        // height. With the 30000 ms duration, linear interpolator and infinite repeat, it turns at
        // a steady 12 degrees a second until cleared.
        spinAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(30000);
        spinAnimation.setRepeatCount(RotateAnimation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        albumArtView = (ImageView) getActivity().findViewById(R.id.iv_song_avatar);
        adView = (NativeExpressAdView) getActivity().findViewById(R.id.nav_ads);
        // The listener reads closeAdsButton when an ad loads; that field is assigned just below,
        // before refreshAds at the end of this method requests any ad.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                closeAdsButton.setVisibility(View.VISIBLE);
            }
        });

        closeAdsButton = (TextView) getActivity().findViewById(R.id.tv_close_ads);
        // Only onAdLoaded makes the button visible again, so it appears only once an ad has
        // loaded.
        closeAdsButton.setVisibility(View.GONE);
        closeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAd();
            }
        });
        // A new view shows no art yet, so even the same song's art is drawn again.
        currentSongId = null;
        updateAlbumArt();
        setSpinning(animateWhenReady);
        refreshAds();
    }

    /**
     * The ad timer works on this view, so it stops with it; onViewCreated starts it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (hideAdTimer != null) {
            hideAdTimer.cancel();
            hideAdTimer = null;
        }
    }

    private void updateAlbumArt() {
        if (song != null) {
            // Decoding happens only when the song id changes, so repeated setSong calls for the
            // same song keep the current bitmap.
            if (currentSongId == null || !currentSongId.equals(song.getId())) {
                currentSongId = song.getId();
                if (song.getAlbumArt() != null) {
                    // getDimension returns pixels as a float; the cast truncates it, and the same
                    // value bounds both the width and the height of the decode.
                    int sizeInPx = (int) getActivity().getResources().getDimension(R.dimen.dp_big_image_size);
                    Bitmap bitmap = BitmapUtils.decodeBitmap(song.getAlbumArt(), sizeInPx, sizeInPx);
                    if (bitmap != null) {
                        albumArtView.setImageBitmap(bitmap);
                        artLoaded = true;
                    } else {
                        // A failed decode falls back to the default image, the same as a song with
                        // no art path.
                        albumArtView.setImageResource(R.drawable.ic_img_song_default_big);
                        artLoaded = false;
                    }
                } else {
                    albumArtView.setImageResource(R.drawable.ic_img_song_default_big);
                    artLoaded = false;
                }
            }
        } else {
            // With no song, the default image is set on every call, without any id check.
            albumArtView.setImageResource(R.drawable.ic_img_song_default_big);
            artLoaded = false;
        }
    }

    public void setSpinning(boolean spinning) {
        if (albumArtView != null) {
            // startAnimation restarts the spin from 0 degrees each time it is called.
            if (spinning) {
                albumArtView.startAnimation(spinAnimation);
            } else {
                albumArtView.clearAnimation();
            }
        } else {
            // The view is not initialized yet, but should be when it is.
            animateWhenReady = spinning;
        }
    }

    private CountDownTimer hideAdTimer;

    private void hideAd() {
        // INVISIBLE rather than GONE keeps the ad's layout space, so the surrounding views do not
        // shift.
        if (adView.getVisibility() == View.VISIBLE) {
            adView.setVisibility(View.INVISIBLE);
        }
        if (hideAdTimer != null) {
            hideAdTimer.cancel();
            hideAdTimer = null;
        }
        closeAdsButton.setVisibility(View.GONE);
    }

    public void setSong(Context context, Song song) {
        this.context = context;
        this.song = song;
        if (albumArtView != null) {
            updateAlbumArt();
        }
    }

    /**
     * With the art shown the ad starts hidden and the timer toggles it. Otherwise it is shown and
     * requested after one second, and any running timer is stopped.
     */
    public void refreshAds() {
        if (artLoaded) {
            adView.setVisibility(View.INVISIBLE);
            scheduleAdToggle(adView);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adView.setVisibility(View.VISIBLE);
                    adView.loadAd(AppConfig.adRequest);
                }
            }, 1000);

            if (hideAdTimer != null) {
                hideAdTimer.cancel();
                hideAdTimer = null;
            }
        }
    }

    private void scheduleAdToggle(final NativeExpressAdView ad) {
        // CountDownTimer takes milliseconds, so the duration string is read as a length in ms and
        // must be a plain integer, or Long.parseLong throws NumberFormatException. refreshAds
        // calls this only while artLoaded is true, which updateAlbumArt sets only when a song is
        // present.
        long total = Long.parseLong(song.getDuration());
        if (hideAdTimer != null) {
            hideAdTimer.cancel();
            hideAdTimer = null;
        }

        // While the song runs, the ad is shown again every 3 seconds and hidden every 12 seconds.
        hideAdTimer = new CountDownTimer(total, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long secondsLeft = millisUntilFinished / 1000;
                // Ticks land about once a second and secondsLeft is floored. For example, at 15 s
                // left the ad is shown and loaded. At 12 s left both tests pass: a hidden ad is
                // first shown and then hidden again in the same tick. At 9, 6 and 3 s left it is
                // shown again only if it is hidden.
                if (secondsLeft % 3 == 0) {
                    if (ad.getVisibility() != View.VISIBLE) {
                        ad.setVisibility(View.VISIBLE);
                        ad.loadAd(AppConfig.adRequest);
                    }
                }

                // This test runs after the show test, so every multiple of 12 ends with the ad
                // hidden; the close button is hidden along with it.
                if (secondsLeft % 12 == 0) {
                    if (ad.getVisibility() == View.VISIBLE) {
                        ad.setVisibility(View.INVISIBLE);
                        closeAdsButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Clearing the field lets refreshAds and hideAd see that no timer is running once
                // the song's length has elapsed.
                hideAdTimer.cancel();
                hideAdTimer = null;
            }
        }.start();

    }
}
