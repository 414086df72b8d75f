/*
 * Lets the library list screen post one of two actions as a Runnable, chosen by a type code fixed
 * at construction.
 */
package com.galrotia.animeboya.fragments;

/**
 * Runnable posted by LibraryListFragment; type 0 selects the first handler.
 */
public final class LibraryListRunnable implements Runnable {

    public final int type;
    public final LibraryListFragment fragment;

    public LibraryListRunnable(LibraryListFragment fragment, int type) {
        this.type     = type;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (type) {
            // 0 calls logCompleted, and any other value calls showErrorState.
            case 0:
                fragment.logCompleted();
                break;
            default:
                fragment.showErrorState();
                break;
        }
    }
}
