package com.garmerex.offline.mp3.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.garmerex.offline.mp3.music.activities.PlayerActivity;
import com.garmerex.offline.mp3.music.adapters.MainPagerAdapter;
import com.garmerex.offline.mp3.music.data.EventBus;
import com.garmerex.offline.mp3.music.data.SongRepository;
import com.garmerex.offline.mp3.music.database.PlaylistStore;
import com.garmerex.offline.mp3.music.fragments.AlbumListFragment;
import com.garmerex.offline.mp3.music.fragments.SongListFragment;
import com.garmerex.offline.mp3.music.models.NotificationData;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.service.MusicServiceLocal;
import com.garmerex.offline.mp3.music.service.PlayerState;
import com.garmerex.offline.mp3.music.utils.AdFactory;
import com.garmerex.offline.mp3.music.utils.AppConfig;
import com.garmerex.offline.mp3.music.utils.BitmapUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.musicplayer.mp3player.totalmusic.R;

import java.util.List;

/**
 * Main activity of Music Player, hosts the pager tabs and all the player button
 */
public class MainActivity extends AppCompatActivity {


    private static boolean adsInitialized = false;

    public static boolean returningFromAd = false;
    private AdCallback callback;

    /**
     * Bottom playing bar view
     */
    private View playingView;
    /**
     * If a song is playing this stores its image
     */
    private ImageView playingImage;
    /**
     * If a song is playing this stores its Title
     */
    private TextView playingTitle;
    /**
     * If a song is playing this stores its Artist
     */
    private TextView playingAuthor;
    /**
     * If a song is playing this stores its image
     */
    private Bitmap albumBitmap;
    /**
     * If a song is playing this stores its Duration
     */
    private int duration;

    /**
     * When a song is playing this shows its progress in the main activity
     */
    private ProgressBar playingProgress;

    /**
     * Play button on bottom bar
     */
    private ImageButton playButton;

    /**
     * Shown while the song is preparing
     */
    private ProgressBar loadingProgress;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Bound music service
     */
    private MusicServiceLocal musicService;
    /**
     * Service intent to bind to MusicServiceLocal
     */
    private Intent serviceIntent;
    /**
     * Is this activity currently bound to MusicServiceLocal?
     */
    private boolean serviceBound = false;
    /**
     * The uncaught exception handler that was set before this activity's own
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Ad management variables
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private TextView tabTitleView;
    private LinearLayout mainLayout;
    private int interstitialRetries = 0;
    private int bannerRetries = 0;
    private boolean bannerVisible;
    private boolean created;
    /**
     * Handler and Runnable that wait until the activity may finish on Exit
     */
    private Handler handler = new Handler();
    /**
     * Polls every 100 ms until the exit helper reports it is finished. It then resets that flag so
     * the next exit starts from false, and nulls handler and itself before finishing. After it has
     * fired, scheduleFinish cannot post again.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (com.tohsoft.lib.ExitDialogHelper.isFinished()) {
                com.tohsoft.lib.ExitDialogHelper.setFinished(false);
                handler.removeCallbacks(finishRunnable);
                finishRunnable = null;
                handler = null;
                finish();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Manages the bound service when connected
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Only mirrors an existing session into the UI; playback is neither started nor changed
        // here. With no current song nothing is updated.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Cast the IBinder and get MyService instance
            MusicServiceLocal.LocalBinder binder = (MusicServiceLocal.LocalBinder) service;
            musicService = binder.getService();
            // Update Playing bottom bar and play button state
            if (musicService != null) {
                serviceBound = true;
                // Just sync player state, don't change music playback state because service only created
                if (musicService.getCurrentSong() != null) {
                    syncPlayerState();
                    // Update song and album views if a song is playing
                    updatePlayingState(musicService.isPlaying());
                    // Update Playing bottom bar
                    updatePlayingInfo();
                    // Show progress in View
                    startProgressUpdates();
                }
            }
        }

        // Android calls this only when the service is lost unexpectedly, not on unbindService.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            musicService = null;
        }
    };

    /**
     * Manages player state changes
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only received between onStart and onStop, when playerReceiver is registered.
            if ("ACTION_PLAYER_CHANGE_STATE_ALM".equals(intent.getAction())) {
                PlayerState playerState = (PlayerState) intent.getSerializableExtra("PLAYER_STATE_ALM");
                // Change the play button icon
                handlePlayerState(playerState);
                updatePlayingInfo();
            }
            if ("ACTION_NEXT_PREV_FROM_SERVICE_ALM".equals(intent.getAction())) {
                updatePlayingState(musicService.isPlaying());
                // update the playing bar on bottom
                updatePlayingInfo();
            }
        }
    };

    /**
     * A flag to ignore double clicks on the play button while songs start preparing
     */
    private boolean playButtonEnabled = true;
    private boolean pendingLoad = false;
    /**
     * Handler for updating play progress in View
     */
    private Handler progressHandler = new Handler();
    /**
     * Updates the progress every 250ms
     * By getting the current position from MusicServiceLocal
     */
    private Runnable progressRunnable = new Runnable() {
        // Reschedules itself every 250 ms while bound and stops once serviceBound is false; onStop
        // also removes it. duration comes from the last updatePlayingInfo call.
        public void run() {
            if (serviceBound && musicService != null) {
                //get new progress and duration
                int songPosn = musicService.getCurrentPosition();
                // Set seekbar percentage
                playingProgress.setProgress(AdFactory.getProgressPercentage(songPosn, duration));
                // Schedule new runnable after 250ms
                progressHandler.postDelayed(this, 250);
            }
        }
    };

    /**
     * Receive any changes in network state
     * so to reload Ads
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // Registered in onCreate and unregistered in onDestroy. Every connectivity change arrives
        // here, but ads reload only when a network is available.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reload ads when connected to internet again
            if (AdFactory.isNetworkAvailable(context)) {
                reloadAds();
            }
        }
    };

    private boolean sessionFlag = false;

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * onReady follows the exit interstitial's onAdLoaded, onClosed its failed load; neither fires
     * unless setCallback was called.
     */
    public interface AdCallback {
        void onReady();

        void onClosed();
    }

    /**
     * Update the title section tab according to position
     *
     * @param tab       View of the required tab to update
     * @param position  Position of the tab called
     * @param highlight Highlight or not the required tab
     */
    private void updateTab(View tab, int position, boolean highlight) {
        // This prevents NULL views being passed for dynamic selection
        if (tab == null) {
            tab = getLayoutInflater().inflate(R.layout.title_tab_layout, null);
        }
        tabTitleView = (TextView) tab.findViewById(R.id.tv_tab_title);
        tabTitleView.setText(AppConfig.tabTitles[position]);
        if (highlight) {
            tabTitleView.setTextColor(ContextCompat.getColor(this, R.color.green_common));
        } else {
            tabTitleView.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        tabLayout.getTabAt(position).setCustomView(tab);
    }

    /**
     * Update the play button image and loading according to the player state
     *
     * @param s Player state (idle, preparing, started, paused, stopped, etc...)
     */
    private void handlePlayerState(PlayerState s) {
        // s must not be null, because a switch on a null enum throws NullPointerException.
        // PREPARING disables the play button, and only STARTED sets playButtonEnabled back to
        // true.
        switch (s) {
            case IDLE:
            case INITIALIZED:
                playButton.setImageResource(R.drawable.ic_play_min);

                updatePlayingState(false);
                break;
            case PREPARING:
                // Show preparing bar, this is disabled by other player states
                playButtonEnabled = false;
                loadingProgress.setVisibility(View.VISIBLE);
                break;
            case STARTED:
                // Enable play button, hide load bar and update pause button
                playButtonEnabled = true;
                loadingProgress.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.ic_pause_min);
                updatePlayingState(true);
                break;
            case PAUSED:
                updatePlayingState(false);
                playButton.setImageResource(R.drawable.ic_play_min);
                break;
            case STOPPED:
            case COMPLETED:
                // Update button to play
                playButton.setImageResource(R.drawable.ic_play_min);
                updatePlayingState(false);
                break;
            case RELEASE:
                playButton.setImageResource(R.drawable.ic_play_min);
                updatePlayingState(false);
                break;
            // Needs a bound service to stop playback.
            case ERROR:
                // Stop playback if ant error happened with the media file
                musicService.stopPlayback();
                // hide progress bar and update pause button
                loadingProgress.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.ic_play_min);
                updatePlayingState(false);
                break;
        }
    }

    /**
     * Does nothing until the service has a current song. Event 2 carries the notification data and
     * event 1 the current index; the visible page is then refreshed.
     */
    private void updatePlayingState(boolean playing) {
        if (musicService.getCurrentSong() != null) {
            Song playing_song = musicService.getCurrentSong();
            EventBus.getInstance().post(2, NotificationData.create(
                    playing_song.getTitle(),
                    playing_song.getArtist(),
                    playing_song.getId(),
                    musicService.getListKey(),
                    playing
            ));
            EventBus.getInstance().post(1, musicService.getCurrentIndex());
            ((MainPagerAdapter) viewPager.getAdapter()).refreshPage(viewPager.getCurrentItem());
        }
    }

    /**
     * Library setup runs off the main thread, and its exceptions are only printed.
     */
    private void startBackgroundInit() {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        com.tohsoft.lib.LibInitializer.init(MainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Execute Runnable with loop until the activity may finish
     */
    private void scheduleFinish() {
        handler.postDelayed(finishRunnable, 100);
    }

    /**
     * Show Close the App Dialog with some ads functions
     */
    private void showExitDialog() {
        // AppConfig.exitBanner is one shared view added to every exit dialog. A View can have only
        // one parent, so the dismiss listener below must detach it, or the next addView throws
        // IllegalStateException.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);

        View checkView = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
        exitAdContainer = (LinearLayout) checkView.findViewById(R.id.ll_ads_container_exit);
        exitAdContainer.addView(AppConfig.exitBanner);

        // EXIT_APP_SEL is written as soon as the box changes, even if the user then taps No.
        // onBackPressed reads the same key and finishes without a dialog when it is true.
        CheckBox neverShowAgainChk = (CheckBox) checkView.findViewById(R.id.cb_never_show_again);
        neverShowAgainChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Save check never show again value
                SharedPreferences.Editor preferencesEditor = getSharedPreferences(
                        "com.garmerex.andlocalmusic.EXIT_APP_PREF",
                        MODE_PRIVATE).edit();
                preferencesEditor.putBoolean("EXIT_APP_SEL", isChecked);
                preferencesEditor.apply();
            }
        });

        builder.setView(checkView);

        builder.setPositiveButton(R.string.msg_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 150);
                    }
                });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // To prevent View is already has a parent
                if (AppConfig.exitBanner.getParent() != null) {
                    ((ViewGroup) AppConfig.exitBanner.getParent()).removeView(AppConfig.exitBanner);
                }
            }
        });

        builder.setNegativeButton(R.string.msg_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * Set the initial state of tabs
     */
    private void setupTabs() {
        updateTab(null, 0, true);
        updateTab(null, 1, false);
        updateTab(null, 2, false);
        updateTab(null, 3, false);
        updateTab(null, 4, false);
    }

    /**
     * Set the initial state of player buttons and views
     * according to the current player state from MusicServiceLocal
     */
    private void syncPlayerState() {
        handlePlayerState(musicService.getPlayerState());
    }

    /**
     * Tasks which must be executed when the service is connecting
     * if a song was playing update the view with song info
     */
    private void updatePlayingInfo() {
        // Requires a bound service with a current song. getDuration() must hold integer text, or
        // Integer.valueOf throws NumberFormatException. The fallback cast requires
        // ic_img_song_default to resolve to a BitmapDrawable.
        Song playing = musicService.getCurrentSong(); // Get currently playing song

        // Set title and author
        playingTitle.setText(playing.getTitle());
        playingAuthor.setText(playing.getArtist());
        // Set duration
        duration = Integer.valueOf(playing.getDuration());

        // Get max size for bitmap
        int img_avata_size = (int) getSupportActivity().getResources().getDimension(R.dimen.img_avata_bottom_size);
        // Set selected song avata
        albumBitmap = BitmapUtils.decodeBitmap(
                playing.getPath(), img_avata_size, img_avata_size);
        if (albumBitmap != null) {
            playingImage.setImageBitmap(albumBitmap);
        } else {
            // Context.getDrawable(int) exists only from API 21; older versions use the Resources
            // overload.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                defaultDrawable = getDrawable(R.drawable.ic_img_song_default);
            } else {
                defaultDrawable = getResources().getDrawable(R.drawable.ic_img_song_default);
            }

            albumBitmap = ((BitmapDrawable) defaultDrawable).getBitmap();
            playingImage.setImageBitmap(albumBitmap);
        }
        // Set visible bottom bar view
        setPlayingBarVisible(true);
    }

    private Drawable defaultDrawable;

    /**
     * Starts a Runnable which will update the progress of the playing bar every 250ms
     */
    private void startProgressUpdates() {
        progressHandler.postDelayed(progressRunnable, 250);
    }

    /**
     * Reloads the service's list only when the active list key equals key. startService does not
     * set musicService: that happens in onServiceConnected, after binding completes. So on a call
     * with no service, nothing else happens. Exceptions from setSongList are ignored.
     */
    public void refreshSongs(String key) {
        // See if active playlist is the one updated
        // then reload songs
        if (musicService == null) {
            startService(new Intent(this, MusicServiceLocal.class));
        }
        if (musicService != null && musicService.getListKey() != null) {
            if (musicService.getListKey().equals(key)) {
                List<Song> songList = SongRepository.getSongs(this, key);
                try {
                    musicService.setSongList(songList);
                } catch (Exception e1) {
                }
            }
        }
    }

    // Mark the tab to reload when it is next selected
    public void markTabStale(int pos) {
        // pos must be 0 to 4, the size of staleTabs.
        MainPagerAdapter pageAdapter = (MainPagerAdapter) viewPager.getAdapter();
        staleTabs[pos] = true;
        pageAdapter.setReloadFlags(staleTabs);
    }

    public void playAndSave(Song selectedSong, String key, int mode) {
        musicService.setSaveEnabled(true);
        startPlayback(selectedSong, key, mode);
    }

    /**
     * Starts playback of the selected song
     *
     * @param selectedSong selected song to play
     * @param key          Key of the list which the selected song belongs to
     * @param mode         playback mode to generate the correct list, 3 for a local playlist
     */
    public void startPlayback(Song selectedSong, String key, int mode) {
        playingView.setVisibility(View.VISIBLE);
        playingProgress.setVisibility(View.VISIBLE);
        // Get all the available songs and filter them fo current album
        List<Song> songList = SongRepository.getSongs(this, key);
        // Set mode if local playlist then not all songs will be set to current playlist
        if (mode == 3) {
            songList = PlaylistStore.getInstance(this).getPlaylistSongs(key);
        }

        if (songList != null) {
            // Start the service first if its not started
            if (musicService == null) {
                startService(new Intent(this, MusicServiceLocal.class));
            }
            if (musicService != null) {
                // Set song list and media source list to the service for playing
                try {
                    musicService.setSongList(songList);
                } catch (Exception e1) {
                }
                musicService.setCurrentSong(selectedSong);
                musicService.setListKey(key);
                musicService.setListMode(mode);
                // Update the playing state for the fragments
                updatePlayingState(musicService.isPlaying());
                // Start playing the song
                musicService.playSong();
                // Update Playing bottom bar
                updatePlayingInfo();
                // Show progress in View
                startProgressUpdates();
            }
        }
    }

    /**
     * Will show or hide playing bottom bar
     *
     * @param visible true to show bottom bar,
     *                false to hide
     */
    public void setPlayingBarVisible(boolean visible) {
        if (visible) {
            playingProgress.setVisibility(View.VISIBLE);
            playingView.setVisibility(View.VISIBLE);
        } else {
            playingProgress.setVisibility(View.GONE);
            playingView.setVisibility(View.GONE);
        }
    }

    private boolean[] staleTabs;

    /**
     * Sets every flag except playingTab's to true; playingTab's own flag keeps its value.
     */
    public void markOtherTabsStale(int playingTab) {
        for (int i = 0; i < staleTabs.length; i++) {
            if (i != playingTab) {
                staleTabs[i] = true;
            }
        }
    }

    public Activity getSupportActivity() {
        return this;
    }

    public void setupAds() {

        AppConfig.exitInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppConfig.exitInterstitial.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onReady();
                    AppConfig.exitInterstitialShown = false;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppConfig.exitInterstitial.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onClosed();
                    AppConfig.exitInterstitialShown = false;
                }
            }
        });

        AppConfig.exitBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppConfig.exitBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppConfig.exitBanner.setVisibility(View.GONE);

            }
        });

        AppConfig.tabAdOne.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppConfig.tabAdOne.setVisibility(View.VISIBLE);
                AppConfig.tabAdOneShown = true;
                refreshTabFragments();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppConfig.tabAdOne.setVisibility(View.GONE);
                AppConfig.tabAdOneShown = false;
            }
        });


        AppConfig.tabAdTwo.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppConfig.tabAdTwo.setVisibility(View.VISIBLE);
                AppConfig.tabAdTwoShown = true;
                refreshTabFragments();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppConfig.tabAdTwo.setVisibility(View.GONE);
                AppConfig.tabAdTwoShown = false;
            }
        });

        AppConfig.bottomAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppConfig.bottomAd.setVisibility(View.VISIBLE);
                AppConfig.bottomAdShown = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppConfig.bottomAd.setVisibility(View.GONE);
                AppConfig.bottomAdShown = false;
            }
        });

        AppConfig.nativeAd = AdFactory.createNativeAd(this);
        AppConfig.nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                AppConfig.nativeAdShown = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppConfig.nativeAdShown = false;
            }
        });

    }

    /**
     * Fragment tags follow FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form.
     * Page 0 must be a SongListFragment and page 2 an AlbumListFragment for these casts to hold. A
     * page not yet created gives null and is skipped.
     */
    public void refreshTabFragments() {
        Fragment songFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
        Fragment albumFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":2");
        if (null != songFragment) {
            ((SongListFragment) songFragment).refreshAd();
        }
        if (null != albumFragment) {
            ((AlbumListFragment) albumFragment).refreshAd();
        }

    }

    private LinearLayout exitAdContainer;

    public void hideBannerDelayed() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                MainActivity.this.bannerAd.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Must run after setContentView, since it looks up views from root_layout. The bar starts
     * hidden.
     */
    public void setupPlayingBar() {
        playingView = findViewById(R.id.rl_playing);
        playingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
                startActivity(intent);

                AdFactory.setFloatingViewVisible(MainActivity.this, false);

                hideBannerDelayed();
            }
        });
        playingImage = (ImageView) findViewById(R.id.playing_track_image);
        playingTitle = (TextView) findViewById(R.id.playing_track_title);
        playingAuthor = (TextView) findViewById(R.id.playing_track_author);
        playingProgress = (ProgressBar) findViewById(R.id.pb_progressbar_2);
        // Set invisible the progressView which will show the song progress
        playingProgress.setVisibility(View.GONE);

        playButton = (ImageButton) findViewById(R.id.playing_play);
        // set click listener for playing card action menu
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Button action
                view.startAnimation(AppConfig.buttonAnimation);
                // Execute button action
                if (playButtonEnabled) {
                    // Clicks are ignored while preparing; a bound service is required.
                    if (musicService.isPlaying()) {
                        musicService.pausePlayback();
                    } else {
                        musicService.resumePlayback();
                    }
                }
            }
        });

        ImageButton previousButton = (ImageButton) findViewById(R.id.playing_prev);
        // set click listener for playing card action menu
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Button action
                view.startAnimation(AppConfig.buttonAnimation);
                musicService.playPrevious();
                // Update the playing bar and pager tabs for new song
                updatePlayingInfo();
            }
        });

        ImageButton nextButton = (ImageButton) findViewById(R.id.playing_next);
        // set click listener for playing card action menu
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Button action
                view.startAnimation(AppConfig.buttonAnimation);

                try {

                    musicService.playNext();
                    // Update the playing bar and pager tabs for new song
                    updatePlayingInfo();
                } catch (Exception e) {
                }
            }
        });

        loadingProgress = (ProgressBar) findViewById(R.id.pb_progressbar);

        loadingProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorToolbar), PorterDuff.Mode.MULTIPLY);
        setPlayingBarVisible(false);
    }

    /**
     * If the helper shows its own dialog it returns true, and the activity polls until the helper
     * reports it is finished. Otherwise the app's exit dialog appears unless the user opted out.
     */
    @Override
    public void onBackPressed() {
        if (!com.tohsoft.lib.ExitDialogHelper.showIfNeeded(this,
                1,
                "contact@mail.example",
                getString(R.string.app_name))) {
            SharedPreferences prefs = getSharedPreferences("com.garmerex.andlocalmusic.EXIT_APP_PREF", MODE_PRIVATE);
            boolean neverShowAgain = prefs.getBoolean("EXIT_APP_SEL", false);
            if (!neverShowAgain) {
                showExitDialog();
            } else {
                finish();
            }
        } else {
            scheduleFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state stops the fragment manager from restoring
        // earlier fragments, so the pager adapter builds every page anew after a recreation.
        super.onCreate(null);
        setContentView(R.layout.root_layout);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main_activity_layout);

        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        // Setup handler for uncaught exceptions: it logs the crash, then hands it on to the handler
        // set before, which ends the process; onDestroy puts that one back.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e("ERROR zzz: " + thread, e.getLocalizedMessage(), e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                }
            }
        });

        // Making viewpager fragments for tabs
        // Setup view pager with tabs
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keep all the tabs loaded
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this));
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();

        // One flag per page; indexes 0 to 4 must match the five tabs set in setupTabs.
        staleTabs = new boolean[5];

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            MainPagerAdapter pageAdapter = (MainPagerAdapter) viewPager.getAdapter();

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    updateTab(tabLayout.getTabAt(i).getCustomView(), i, position == i);
                }
                // Pass the reload flags and the selected page to the adapter
                try {

                    pageAdapter.setReloadFlags(staleTabs);
                    pageAdapter.onPageChanged(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Refresh the playing state for the tabs
                if (musicService != null) {
                    updatePlayingState(musicService.isPlaying());
                }

                AdFactory.setFloatingViewVisible(MainActivity.this, false);


                if (MainActivity.this.getMusicService() == null || MainActivity.this.getMusicService().getCurrentSong() == null) {
                    MainActivity.this.setPlayingBarVisible(false);
                } else {
                    MainActivity.this.setPlayingBarVisible(true);
                }

                if (position == 4) {
                    // Hide playing View on settings page
                    playingView.setVisibility(View.GONE);
                    playingProgress.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

        // Read the saved floating button position
        SharedPreferences fabPrefs = getSharedPreferences("com.garmerex.andlocalmusic.FAB_PREF", MODE_PRIVATE);
        // 999999.0F marks a position that was never saved. adsInitialized is static, so a true
        // value outlives this activity instance within the process.
        float fabX = fabPrefs.getFloat("FAB_X", 999999.0F);
        float fabY = fabPrefs.getFloat("FAB_Y", 999999.0F);
        // If a position was already saved
        if ((fabX != 999999.0F) && (fabY != 999999.0F)) {
            adsInitialized = true;
        }

        // Post an empty playing state and no playing position
        EventBus.getInstance().post(2, NotificationData.create("", "", "", "", false));
        EventBus.getInstance().post(1, -1);

        startBackgroundInit();

        ImageView iv_playing = (ImageView) findViewById(R.id.iv_playing_icon_cache);
        Glide
                .with(this) // context
                .load(R.raw.playing_icon) // resource id
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .dontAnimate().into(iv_playing);

        created = true;

        // Ads loading
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getResources().getString(R.string.admob_interstitial_id_new));
        // Set an AdListener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (interstitialRetries < 3) {
                    // Load Ad request again if it fails
                    interstitialAd.loadAd(AppConfig.adRequest);
                    interstitialRetries++;
                }

            }

            @Override
            public void onAdClosed() {
                // Reset retries and load the next ad
                interstitialRetries = 0;
                interstitialAd.loadAd(AppConfig.adRequest);

            }
        });
        interstitialAd.loadAd(AppConfig.adRequest);

        // The banner starts hidden and appears 2.5 s after its onAdLoaded. It retries at most 5
        // failed loads, and bannerRetries is never reset in this class.
        bannerAd = (AdView) findViewById(R.id.adView3);
        bannerAd.setVisibility(View.GONE);
        bannerAd.loadAd(AppConfig.adRequest);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bannerAd.setVisibility(View.VISIBLE);
                        bannerVisible = true;
                    }
                }, 2500);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                bannerAd.setVisibility(View.GONE);
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
                mainLayout.invalidate();

                if (bannerRetries < 5) {
                    bannerAd.loadAd(AppConfig.adRequest);
                    bannerRetries++;
                } else {
                    bannerVisible = false;
                }
            }
        });

        if (!adsInitialized) {
            adsInitialized = true;
        }

        // The ad views are recreated on every onCreate and stored statically in AppConfig.
        // setupAds must run after this, because it attaches listeners to these exact instances.
        AppConfig.exitInterstitial = AdFactory.createExitInterstitial(this);
        AppConfig.exitBanner = AdFactory.createExitBanner(this);
        AppConfig.tabAdOne = AdFactory.createTabAd(this);
        AppConfig.tabAdTwo = AdFactory.createTabAd(this);
        AppConfig.bottomAd = AdFactory.createBottomAd(this);
        AppConfig.exitBanner.setVisibility(View.GONE);
        AppConfig.exitBanner.setVisibility(View.GONE);
        AppConfig.tabAdOne.setVisibility(View.GONE);
        AppConfig.tabAdTwo.setVisibility(View.GONE);
        AppConfig.bottomAd.setVisibility(View.GONE);

        setupAds();
        // reset the ad counter
        AppConfig.adCounter = -1;

        AppConfig.adPending = false;

        setupPlayingBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(connectivityReceiver);
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @Override
    protected void onPause() {
        AdFactory.setFloatingViewVisible(this, false);
        super.onPause();
    }

    @Override
    protected void onResume() {


        super.onResume();

        // adPending is cleared whether the ad was shown or only requested, so each pending mark
        // gives at most one attempt.
        if (AppConfig.adPending && (AppConfig.adCounter % 5 == 0)) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                interstitialAd.loadAd(AppConfig.adRequest);
            }
            AppConfig.adPending = false;
        }

        // returningFromAd is static and set from outside this class; the banner is shown again 2 s
        // later.
        if (MainActivity.returningFromAd) {
            MainActivity.returningFromAd = false;
            // Show the banner again after a delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bannerAd.setVisibility(View.VISIBLE);
                }
            }, 2000);
        }
    }

    @Override
    protected void onStart() {
        // bindService delivers the service asynchronously, so musicService may still be null right
        // after onStart. The receiver registered here must be unregistered in onStop; each
        // register needs exactly one unregister.
        super.onStart();
        if (serviceIntent == null) {
            // Bind to LocalService
            serviceIntent = new Intent(getApplicationContext(), MusicServiceLocal.class);
        }

        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // set the intent filter to listen for player states from the service
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PLAYER_CHANGE_STATE_ALM");
        filter.addAction("ACTION_NEXT_PREV_FROM_SERVICE_ALM");

        registerReceiver(playerReceiver, filter);

        // Each start allows three fresh interstitial retries.
        interstitialRetries = 0;
    }

    @Override
    protected void onStop() {
        // unbindService does not call onServiceDisconnected, so musicService still holds the last
        // service instance after this. serviceBound is what stops progressRunnable from
        // rescheduling, and the other null checks on musicService still pass.
        super.onStop();
        // Remove the updating playback task
        progressHandler.removeCallbacks(progressRunnable);
        // Stop the service binding, which onStart made even when the connection has not come yet
        serviceBound = false;
        unbindService(serviceConnection);

        // Stop listening to player status
        unregisterReceiver(playerReceiver);
    }

    public MusicServiceLocal getMusicService() {
        return musicService;
    }

    /**
     * Reload Ads when the network is available again
     */
    public void reloadAds() {
        AppConfig.exitInterstitial.loadAd(AppConfig.adRequest);
        AppConfig.exitBanner.loadAd(AppConfig.adRequest);
        AppConfig.tabAdOne.loadAd(AppConfig.adRequest);
        AppConfig.tabAdTwo.loadAd(AppConfig.adRequest);
        AppConfig.bottomAd.loadAd(AppConfig.adRequest);
        AppConfig.exitBanner.loadAd(AppConfig.adRequest);
        AppConfig.exitBanner.loadAd(AppConfig.adRequest);
        AppConfig.tabAdOne.loadAd(AppConfig.adRequest);
        AppConfig.tabAdTwo.loadAd(AppConfig.adRequest);
        AppConfig.bottomAd.loadAd(AppConfig.adRequest);

        AppConfig.nativeAd.loadAd(AppConfig.adRequest);

        // Ads loading
        bannerAd = (AdView) findViewById(R.id.adView3);
        bannerAd.setVisibility(View.GONE);
        bannerAd.loadAd(AppConfig.adRequest);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bannerAd.setVisibility(View.VISIBLE);
                        bannerVisible = true;
                    }
                }, 2500);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                bannerAd.setVisibility(View.GONE);
                if (bannerRetries < 5) {
                    bannerAd.loadAd(AppConfig.adRequest);
                    bannerRetries++;
                } else {
                    bannerVisible = false;
                }
            }
        });

        setupAds();

        ((MainPagerAdapter) viewPager.getAdapter()).setReloadFlags(new boolean[]{true, true, true, true, true});
    }

}
