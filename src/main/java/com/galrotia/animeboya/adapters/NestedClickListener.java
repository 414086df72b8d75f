/*
 * Hands clicks on a section's layout toggle to SuperRecyclerAdapter, together with the section
 * position and the view holder captured at bind time.
 */
package com.galrotia.animeboya.adapters;

import android.view.View;

public final class NestedClickListener implements View.OnClickListener {
  public final SuperRecyclerAdapter adapter;

  public final SuperRecyclerAdapter.NestedRecyclerViewHolder holder;

  public final int position;

  public NestedClickListener(SuperRecyclerAdapter adapter, int position,
      SuperRecyclerAdapter.NestedRecyclerViewHolder holder) {
    this.adapter = adapter;
    this.position = position;
    this.holder = holder;
  }

  @Override
  public final void onClick(View view) {
    // Passes the holder stored at construction rather than one found later from the position.
    adapter.handleViewStyleToggle(position,holder,view);
  }
}
