/*
 * A selectable tile for the face effect and filter lists, inflated from a layout holding an icon,
 * a label, a download badge and a progress bar. Callers set a shape type with setItemType, which
 * decides whether the label shows and which selected or unselected background the icon gets. Set
 * the type first: the background methods read it each time they are called, and changing it later
 * does not redraw the background.
 */
package com.welretra.radella.face;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welretra.radella.R;
import com.welretra.radella.widget.CircleImageView;

public class EffectItemView extends LinearLayout {

    private TextView text;
    private CircleImageView icon;
    private ProgressBar progressBar;
    private ImageView downloadImage;
    /**
     * Starts as 0, which equals FaceConfig.TYPE_CIRCLE, so a new tile is circular and hides its
     * label until setItemType says otherwise.
     */
    private int filterType = 0;

    public EffectItemView(Context context) {
        super(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true adds the layout's children to this view, so the lookups
        // below find them inside this tile.
        View view = inflater.inflate(R.layout.face_effect_and_filter_item_view, this, true);
        icon = view.findViewById(R.id.item_icon);
        text = view.findViewById(R.id.item_text);
        progressBar = view.findViewById(R.id.prop_down_progressbar);
        downloadImage = view.findViewById(R.id.down_image);
        updateTextVisibility();
    }

    private void updateTextVisibility() {
        // Only circular tiles hide the label; the square and default types both show it.
        if (filterType == FaceConfig.TYPE_CIRCLE) {
            text.setVisibility(GONE);
        } else {
            text.setVisibility(VISIBLE);
        }
    }

    public void hideDownloadImage() {
        downloadImage.setVisibility(GONE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    public void setSelectedBackground() {
        if (filterType == FaceConfig.TYPE_CIRCLE) {
            icon.setBackground(getResources().getDrawable(R.drawable.face_effect_item_circle_selected));
        } else {
            icon.setBackground(getResources().getDrawable(R.drawable.face_effect_item_square_selected));
        }
    }

    public void setUnselectedBackground() {
        if (filterType == FaceConfig.TYPE_CIRCLE) {
            icon.setBackground(getResources().getDrawable(R.drawable.face_effect_item_circle_unselected));
        } else {
            icon.setBackgroundColor(Color.parseColor(""));
        }
    }

    public void showDownloadImage() {
        downloadImage.setVisibility(VISIBLE);
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public ImageView getItemIcon() {
        return icon;
    }

    public void setItemIcon(int resId) {
        icon.setImageDrawable(getResources().getDrawable(resId));
    }

    public void setItemText(String itemText) {
        text.setText(itemText);
    }

    public void setItemType(int filterType) {
        // Only the label visibility is refreshed here, so callers must call setSelectedBackground
        // or setUnselectedBackground again after changing the type.
        this.filterType = filterType;
        updateTextVisibility();
    }
}
