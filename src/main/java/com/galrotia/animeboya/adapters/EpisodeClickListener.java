/*
 * Ties one episode row position and an action kind to _EpisodeAdapter, so one listener class
 * serves the download, web player and row clicks.
 */
package com.galrotia.animeboya.adapters;

import android.view.View;

public final class EpisodeClickListener implements View.OnClickListener {
  public final _EpisodeAdapter adapter;

  public final int kind;

  public final int position;

  public EpisodeClickListener(_EpisodeAdapter adapter, int position, int kind) {
    this.kind = kind;
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public final void onClick(View view) {
    // Kind 0 fetches download links, 1 plays in the web view, and any other value, such as the 2
    // bound to the row, opens the episode.
    switch (this.kind) {
      case 0: adapter.fetchDownloadLinks(position,view);
         break;
      case 1: adapter.playInWebView(position,view);
         break;
      default: adapter.onEpisodeClick(position,view);
         break;
    }
  }
}
