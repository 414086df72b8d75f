/*
 * Runnable that carries an episode position into a background executor, where _EpisodeAdapter
 * syncs the next index with the anime's linked services.
 */
package com.galrotia.animeboya.adapters;

public final class EpisodeTask implements Runnable {
  public final _EpisodeAdapter adapter;

  public final int kind;

  public final int position;

  public EpisodeTask(_EpisodeAdapter adapter, int position, int kind) {
    this.kind = kind;
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public final void run() {
    // Kind 0 is submitted after a click and any other kind after a watched toggle; both branches
    // end in sync(position + 1).
    switch (this.kind) {
      default: adapter.syncNextEpisodeOnToggle(position);
         break;
      case 0: adapter.syncNextEpisode(position);
         break;
    }
  }
}
