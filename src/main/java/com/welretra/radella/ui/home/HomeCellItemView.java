/*
 * A compound row view that inflates its layout into itself, takes an icon, a title and a
 * bottom-line flag from XML attributes, and offers two badges: a plain dot switched by
 * setShowPoint and a count bubble set by setShowText. The constructor must inflate before
 * initViews, because the child lookups only find views once the layout is attached.
 */
package com.welretra.radella.ui.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretra.radella.R;
import com.welretra.radella.utils.ThemeUtils;
import com.welretra.radella.utils.log.LogUtils;

public class HomeCellItemView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private ImageView pointView;
    private View bottomLine;
    private TextView dotView;

    public HomeCellItemView(Context context) {
        this(context, null);
    }

    public HomeCellItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeCellItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.layout_home_cell_item, this);
        initViews();

        // Styleable values are read by index: 0 is the icon, 1 the title and 3 the bottom-line
        // flag, while index 2 is not read. The bottom line stays hidden when the attribute is
        // absent.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HomeCellItemView);

        Drawable iconDrawable = a.getDrawable(0);
        String title = a.getString(1);
        boolean showBottomLine = a.getBoolean(3, false);
        // The TypedArray is recycled as soon as the values are copied out, so it is not used after
        // this line.
        a.recycle();

        iconView.setImageDrawable(iconDrawable);
        titleView.setText(title);
        bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);

        // Both badges share the same themed dot drawable: the point shows it as an image, and the
        // count bubble uses it as the background behind its text.
        pointView.setImageDrawable(ThemeUtils.getDotDrawable(context));

        dotView.setBackground(ThemeUtils.getDotDrawable(context));
    }

    public void setShowPoint(boolean show) {
        pointView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A count above zero shows the bubble, printing 1 to 99 as is and anything from 100 up as 99+
     * (250 shows 99+). Zero or a negative count hides it.
     */
    public void setShowText(long count) {
        if (count > 0) {
            dotView.setVisibility(View.VISIBLE);
            if (count < 100) {
                dotView.setText(String.valueOf(count));
            } else {
                dotView.setText("99+");
            }
            LogUtils.debug("newfriends-->>VISIBLE" + count);
            dotView.invalidate();
        } else {
            dotView.setVisibility(View.GONE);
            dotView.invalidate();
            LogUtils.debug("newfriends-->>gone" + count);
        }
    }

    private void initViews() {
        iconView = findViewById(R.id.iv_home_cell_icon);
        titleView = findViewById(R.id.tv_home_cell_item_title);
        pointView = findViewById(R.id.iv_home_cell_point);
        bottomLine = findViewById(R.id.iv_home_cell_bottom_line);
        dotView = findViewById(R.id.tv_tab_dot);
    }
}
