/*
 * Handles a watch-button click for one anime by passing the anime and the clicked view to one of
 * two AnimeViewHolder actions, chosen by kind fixed at construction.
 */
package com.galrotia.animeboya.adapters;

import android.view.View;

import com.galrotia.animeboya.models.anime.Anime;

public final class WatchButtonClickListener implements View.OnClickListener {
  public final Anime anime;

  public final int kind;

  public WatchButtonClickListener(Anime anime, int kind) {
    this.kind = kind;
    this.anime = anime;
  }

  @Override
  public final void onClick(View view) {
    // kind 0 plays the current episode; every other value plays the anime.
    switch (this.kind) {
      // Listed first, but default still matches only values other than 0, so kind 1 or -1 lands
      // here.
      default: AnimeViewHolder.playAnimeOnClick(anime,view);
         break;
      case 0: AnimeViewHolder.playCurrentEpisodeOnClick(anime,view);
         break;
    }
  }
}
