/*
 * Shows prop groups in a horizontal name list and the props of the chosen group in a grid, and
 * passes prop clicks to an OnPropSelectedListener. The constructors inflate nothing.
 * setPropDataSource inflates the layout and builds both adapters from the data source, so it must
 * be called before the view is used. Picking a non-empty group resizes the grid to at most three
 * rows and hands that group's props to the prop adapter.
 */
package com.welretra.radella.face;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.PropInfo;
import com.welretra.radella.R;
import com.welretra.radella.util.DensityUtils;
import com.welretra.radella.ui.post.publishpost.holder.FullyGridLayoutManager;

import java.util.List;

public class PropToolView extends LinearLayout {

  private RecyclerView effectRecyclerView;
  private PropAdapter propAdapter;
  private PropManager propDataSource;
  private OnPropSelectedListener propSelectedListener;
  private final String TAG = PropToolView.class.getName();
  private RecyclerView nameRecyclerView;
  private PropGroupAdapter nameAdapter;

  public interface OnPropSelectedListener {
    void onPropSelected(PropInfo propInfo);
  }

  private void initViews(View rootView) {
    initEffectRecycler(rootView);
    initNameRecycler(rootView);
  }

  private void setFilterDisplayLayout(Context mContext) {
    effectRecyclerView.setLayoutManager(
        new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
  }

  /**
   * Can be set before or after setPropDataSource, because the prop click callback reads this field
   * when it fires.
   */
  public void setOnPropSelectedListener(OnPropSelectedListener propSelectedListener) {
    this.propSelectedListener = propSelectedListener;
  }

  private void initNameRecycler(View rootView) {
    nameRecyclerView = rootView.findViewById(R.id.name_recycle_view);
    nameRecyclerView.setLayoutManager(
        new LinearLayoutManager(getContext(), HORIZONTAL, false));
    nameAdapter = new PropGroupAdapter(propDataSource);
    nameAdapter.setListener(new PropGroupAdapter.OnGroupSelectedListener() {
      @Override
      public void onGroupSelected(int index, List<PropInfo> groupData) {
        // Null or empty groups are ignored and the grid stays as it was; otherwise one is added to
        // the group size when counting rows.
        if (null != groupData && !groupData.isEmpty()) {
          updateGridHeight(getContext(), groupData.size() + 1);
          propAdapter.updateProps(groupData);
        }
      }
    });
    nameRecyclerView.setAdapter(nameAdapter);
  }

  public PropToolView(Context context) {
    super(context);
  }

  public PropToolView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public PropToolView(
          Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Inflates and wires the whole view, so the data source is already set when the adapters receive
   * it.
   */
  public void setPropDataSource(PropManager propDataSource) {
    this.propDataSource = propDataSource;
    inflateView();
  }

  private void inflateView() {
    View rootView = LayoutInflater.from(getContext()).inflate(R.layout.face_prop_tools, null);
    addView(rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    initViews(rootView);
  }

  /**
   * Clears the grid selection when the given prop belongs to the group currently shown, judged by
   * the groupid of the item at position 1. It needs at least two items and a non-null prop, and
   * otherwise does nothing.
   */
  public void resetPropIfSelected(PropInfo propInfo) {
    if (null != propAdapter && null != propAdapter.getProps() && propAdapter.getProps().size() > 1 && null != propInfo) {
      if (propInfo.groupid == propAdapter.getProps().get(1).groupid) {
        propAdapter.resetSelection();
      }
    }
  }

  private void initEffectRecycler(View rootView) {
    effectRecyclerView = rootView.findViewById(R.id.effect_recycle_view);
    propAdapter = new PropAdapter(propDataSource);
    propAdapter.setListener(new PropAdapter.OnPropClickListener() {
      @Override
      public void onPropClick(PropInfo propInfo) {
        if (propSelectedListener != null) {
          propSelectedListener.onPropSelected(propInfo);
        }
      }
    });
    effectRecyclerView.setAdapter(propAdapter);
  }

  /**
   * Sets the grid height from the row count. For example, 5 columns and 12 items give 12 / 5 = 2,
   * plus 1 for the remainder, so 3 rows; 20 items give 4 rows, capped at 3. Height is rows times
   * (prop height + 5dp gap). This relies on getColumnCount returning at least 1.
   */
  private void updateGridHeight(Context context, int itemCount) {
    int propWidth = DensityUtils.getDimenSize(context, R.dimen.face_prop_width);
    int gap = DensityUtils.dp2px(context, 5f);
    int columnCount = DensityUtils.getColumnCount(context, propWidth, gap);
    int lineCount = itemCount / columnCount;
    if (itemCount % columnCount > 0) {
      lineCount += 1;
    }
    int maxLineCount = 3;
    int showLineCount = lineCount > maxLineCount ? maxLineCount : lineCount;
    int propHeight = DensityUtils.getDimenSize(context, R.dimen.face_prop_height);
    int rowspaces = propHeight + gap;
    ViewGroup.LayoutParams params = effectRecyclerView.getLayoutParams();
    params.height = rowspaces * showLineCount;

    // The grid gets its layout manager only here, so it has none until the first non-empty group
    // is chosen.
    RecyclerView.LayoutManager manager = new FullyGridLayoutManager(context, columnCount, LinearLayoutManager.VERTICAL, false);
    manager.setAutoMeasureEnabled(true);

    effectRecyclerView.setLayoutManager(manager);
  }
}
