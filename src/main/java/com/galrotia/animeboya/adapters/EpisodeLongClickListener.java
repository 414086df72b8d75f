/*
 * Routes a long press on an episode row to _EpisodeAdapter.toggleWatched, whose boolean result
 * tells Android whether the press was consumed.
 */
package com.galrotia.animeboya.adapters;

import android.view.View;

public final class EpisodeLongClickListener implements View.OnLongClickListener {
  public final _EpisodeAdapter adapter;

  public final int position;

  public EpisodeLongClickListener(_EpisodeAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public final boolean onLongClick(View view) {
    return adapter.toggleWatched(position,view);
  }
}
