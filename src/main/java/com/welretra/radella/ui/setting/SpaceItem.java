/*
 * Supplies blank spacer rows to a MultiTypeAdapter. The adapter routes any SpaceItemConfig to this
 * provider, which builds a bare View. On bind, the provider colors that View and sets its height
 * from the config's dp value. The configs carry the per-row data, so one provider serves spacers
 * of any size and color.
 */
package com.welretra.radella.ui.setting;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.recyclerview.MultiTypeAdapter;

public class SpaceItem extends MultiTypeAdapter.ItemProvider<SpaceItem.SpacerViewHolder, SpaceItem.SpaceItemConfig> {

  public static SpaceItem.SpaceItemConfig create() {
    // Gives a 10 dp spacer with color 0, which as an ARGB int is fully transparent.
    return new SpaceItemConfig(10, 0);
  }

  @Override public boolean accepts(Object item) {
    return item instanceof SpaceItemConfig;
  }

  @Override public SpacerViewHolder createViewHolder(ViewGroup parent) {
    return SpacerViewHolder.create(parent.getContext());
  }

  @Override
  public void onBind(SpaceItemConfig item, SpacerViewHolder holder, int position) {
    holder.bind(item);
  }

  public static class SpacerViewHolder extends RecyclerView.ViewHolder {

    public SpacerViewHolder(View itemView) {
      super(itemView);
    }

    public static SpacerViewHolder create(Context context) {
      View view = new View(context);
      view.setLayoutParams(
          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
      return new SpacerViewHolder(view);
    }

    public void bind(SpaceItemConfig item) {
      itemView.setBackgroundColor(item.color);
      ViewGroup.LayoutParams p = itemView.getLayoutParams();
      Resources r = itemView.getResources();
      // Converts dp to pixels for the current screen; at density 2.0 a height of 10 gives 20 px,
      // and the int cast drops any fraction.
      p.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, item.height,
          r.getDisplayMetrics());
      // Setting the params again requests a new layout, so the changed height takes effect on a
      // recycled view.
      itemView.setLayoutParams(p);
    }
  }

  public static class SpaceItemConfig {

    public int height;

    public int color;

    public SpaceItemConfig(int height, int color) {
      this.height = height;
      this.color = color;
    }
  }
}
