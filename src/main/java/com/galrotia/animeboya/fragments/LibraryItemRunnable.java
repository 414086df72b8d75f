/*
 * Defers handing one anime to the library list screen. A type code picks whether addMalItem or
 * addAniListItem receives it when the Runnable runs.
 */
package com.galrotia.animeboya.fragments;

import com.galrotia.animeboya.models.anime.Anime;

/**
 * Runnable that hands an Anime to LibraryListFragment; type 0 selects the first handler.
 */
public final class LibraryItemRunnable implements Runnable {

    public final int type;
    public final LibraryListFragment fragment;
    public final Anime anime;

    public LibraryItemRunnable(LibraryListFragment fragment, Anime anime, int type) {
        this.type     = type;
        this.fragment = fragment;
        // The anime is captured at construction and delivered unchanged each time run is called.
        this.anime    = anime;
    }

    @Override
    public final void run() {
        switch (type) {
            // 0 selects addMalItem, and any other value selects addAniListItem.
            case 0:
                fragment.addMalItem(anime);
                break;
            default:
                fragment.addAniListItem(anime);
                break;
        }
    }
}
