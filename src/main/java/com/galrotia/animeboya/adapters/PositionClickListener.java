/*
 * One click listener class for two adapter types: the constructor overload picks a kind, and
 * onClick casts target back to that type.
 */
package com.galrotia.animeboya.adapters;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
  /**
   * Typed Object so both adapters fit one field; kind is the only record of which cast is valid.
   */
  public final Object target;

  public final int kind;

  public final int position;

  public PositionClickListener(BaseAdapter target, int position) {
    this.kind = 0;
    this.target = target;
    this.position = position;
  }

  public PositionClickListener(SuperRecyclerAdapter target, int position) {
    this.kind = 1;
    this.target = target;
    this.position = position;
  }

  @Override
  public final void onClick(View view) {
    // Kind 0 is set only by the BaseAdapter constructor, so each cast matches the stored target.
    switch (this.kind) {
      case 0: ((BaseAdapter) this.target).handleItemClick(position, view);
         break;
      default: ((SuperRecyclerAdapter) this.target).handleSeeMoreClick(position, view);
         break;
    }
  }
}
