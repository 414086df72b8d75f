/*
 * One click listener class for seven unrelated targets: each constructor overload records a kind
 * from 0 to 6 with its target, and onClick casts the target back by that kind. Schedule and genre
 * clicks go to static handlers that take the target object. The other kinds call instance methods
 * on the stored adapter, fragment or dialog.
 */
package com.galrotia.animeboya.adapters;

import android.view.View;

import com.galrotia.animeboya.fragments.HomeFragment;
import com.galrotia.animeboya.fragments.UserFragment;
import com.galrotia.animeboya.models.Genre;
import com.galrotia.animeboya.models.anime.AnimeSchedule;
import com.galrotia.animeboya.models.bottomsheet.DialogBox;

public final class SwitchClickListener implements View.OnClickListener {
  public final int kind;

  /**
   * Typed Object to hold any of the seven targets; its runtime type always matches kind because
   * one constructor sets both.
   */
  public final Object target;

  public SwitchClickListener(AnimeSchedule.Data target) {
    this.kind = 0;
    this.target = target;
  }

  public SwitchClickListener(DownloadedFilesAdapter target) {
    this.kind = 1;
    this.target = target;
  }

  public SwitchClickListener(Genre target) {
    this.kind = 2;
    this.target = target;
  }

  public SwitchClickListener(_DownloadedFilesAdapter target) {
    this.kind = 3;
    this.target = target;
  }

  public SwitchClickListener(HomeFragment target) {
    this.kind = 4;
    this.target = target;
  }

  public SwitchClickListener(UserFragment target) {
    this.kind = 5;
    this.target = target;
  }

  public SwitchClickListener(DialogBox target) {
    this.kind = 6;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
    // Kind 6, set only by the DialogBox constructor, is the default branch and only dismisses the
    // dialog.
    switch (this.kind) {
      case 0: AnimeScheduleAdapter.searchTitleOnClick((AnimeSchedule.Data) this.target, view);
         break;
      case 1: ((DownloadedFilesAdapter) this.target).handleGoBackClick(view);
         break;
      case 2: GenreAdapter.handleGenreClick((Genre) this.target, view);
         break;
      // _DownloadedFilesAdapter registers this kind on its GO BACK row; goBack ignores the view
      // and calls canGoBack.
      case 3: ((_DownloadedFilesAdapter) this.target).goBack(view);
         break;
      case 4: ((HomeFragment) this.target).showAnnouncement(view);
         break;
      case 5: ((UserFragment) this.target).startBackupThread(view);
         break;
      default: ((DialogBox) this.target).dismiss();
         break;
    }
  }
}
