/*
 * Supplies the five pages of the main pager and keeps the fragment made for each position in
 * pages, so later calls can reach it. refreshPage redraws the rows of a page. onPageChanged
 * reloads a page's data when the flag array passed to setReloadFlags marks that page, and clears
 * the flag first. Both act only on SongListFragment pages (Songs, plus Artists and Albums, which
 * extend it) and on the Playlists page.
 */
package com.garmerex.offline.mp3.music.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garmerex.offline.mp3.music.fragments.AlbumListFragment;
import com.garmerex.offline.mp3.music.fragments.ArtistListFragment;
import com.garmerex.offline.mp3.music.fragments.PlaylistListFragment;
import com.garmerex.offline.mp3.music.fragments.SettingsFragment;
import com.garmerex.offline.mp3.music.fragments.SongListFragment;
import com.garmerex.offline.mp3.music.utils.AppConfig;

/**
 * The five tabs of MainActivity: Songs, Artists, Albums, Playlists and Settings
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexed by tab position. An entry stays null until getItem has built that page.
     */
    private final Fragment[] pages = new Fragment[5];
    /**
     * A page whose flag is set reloads its data when it is selected
     */
    private boolean[] reloadFlags;

    public MainPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment and overwrites the slot. FragmentPagerAdapter calls this
        // only when it holds no fragment for the position, so the slot ends up holding the
        // fragment the pager uses. Any position past 3 gets the Settings page.
        switch (position) {
            case 0:
                pages[0] = new SongListFragment();
                break;
            case 1:
                pages[1] = new ArtistListFragment();
                break;
            case 2:
                pages[2] = new AlbumListFragment();
                break;
            case 3:
                pages[3] = new PlaylistListFragment();
                break;
            default:
                pages[4] = SettingsFragment.getInstance(4);
        }
        return pages[position];
    }

    @Override
    public int getCount() {
        // The count is the array length, 5, so positions run from 0 to 4 and index tabTitles and
        // reloadFlags.
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppConfig.tabTitles[position];
    }

    /**
     * Redraws the list of that page
     */
    public void refreshPage(int position) {
        // Artists and Albums also pass this test because their fragments extend SongListFragment.
        // A null slot fails both tests, and nothing happens.
        if (pages[position] instanceof SongListFragment) {
            ((SongListFragment) pages[position]).refreshList();
        } else if (pages[position] instanceof PlaylistListFragment) {
            ((PlaylistListFragment) pages[position]).refreshList();
        }
    }

    public void setReloadFlags(boolean[] reloadFlags) {
        // The caller's array is kept itself, not a copy, so flags the caller sets later are seen
        // here.
        this.reloadFlags = reloadFlags;
    }

    public void onPageChanged(int position) {
        if (reloadFlags != null && reloadFlags[position]) {
            // The flag is cleared before the type checks. A page whose slot is still null
            // therefore loses its flag without being reloaded.
            reloadFlags[position] = false;
            if (pages[position] instanceof SongListFragment) {
                ((SongListFragment) pages[position]).reload();
            } else if (pages[position] instanceof PlaylistListFragment) {
                ((PlaylistListFragment) pages[position]).reload();
            }
        }
    }
}
