/*
 * Shows a VIP level prompt with a flower image and a car image, all inflated from one layout.
 * setData must run first, because it inflates the views, records the level and loads the first two
 * icons of the group. Afterwards, displayByCurrentLevel shows or hides the action button. A shared
 * click handler on both images checks the button's visibility: it passes clicks to the caller's
 * listener when the button is hidden, and shows a level toast otherwise.
 */
package com.easemob.easeui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.i_2;
import com.easemob.easeui.R;
import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.domain.WelretraVipIconGroupEntity;

/**
 * Vip座驾、装饰
 */
public class WelretraVIPView extends LinearLayout {
    /**
     * Keeps 1 until setData replaces it with the group's level, and is read by
     * displayByCurrentLevel and the click handler.
     */
    private int vipLevel = 1;
    /**
     * Stays null until setData inflates the layout, so displayByCurrentLevel must not be called
     * before setData.
     */
    private Button button = null;
    private View.OnClickListener onClickListener;

    public WelretraVIPView(Context context) {
        super(context);

    }

    public WelretraVIPView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WelretraVIPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WelretraVIPView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 根据当前等级判断显示还是隐藏
     *
     * @param level
     */
    public void displayByCurrentLevel(int level) {
        // The button shows only when this view's level is above the given one, e.g. vipLevel 3
        // with level 2 gives VISIBLE, and level 3 gives GONE.
        if (vipLevel > level) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    public void setData(WelretraVipIconGroupEntity icons, final View.OnClickListener onClickListener) {
        View inflate = View.inflate(getContext(), R.layout.welretra_vip, this);

        button = (Button) inflate.findViewById(R.id.btn_action);
        button.setTag(icons.getVipLevel());
        vipLevel = icons.getVipLevel();
        // Only levels 2 to 5 get a label; any other level keeps whatever text the layout defines.
        switch (icons.getVipLevel()) {
            case 2:
                button.setText(R.string.apply_god);
                break;
            case 3:
                button.setText(R.string.apply_premier);
                break;
            case 4:
                button.setText(R.string.applay_platinum);
                break;
            case 5:
                button.setText(R.string.apply_centurion);
                break;
        }
        button.setOnClickListener(onClickListener);
        ImageView iv_flower = (ImageView) inflate.findViewById(R.id.iv_flower);
        // The flower is tagged 0 and the car 1 under R.id.iv_id, so a listener receiving either
        // view can tell which one was clicked.
        iv_flower.setTag(R.id.iv_id, 0);
        try {
            // Requires at least two emojicons in the group; only OutOfMemoryError is caught here,
            // so a shorter list throws.
            i_2.b(getContext()).a(((EaseEmojicon) icons.getEmojiconList().get(0)).getIcon()).h().c().a(iv_flower);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // When the button is hidden, the click goes to the caller's listener; otherwise the toast
        // text is taken from R.array.vip_toast at index vipLevel minus 2, e.g. level 3 reads index
        // 1. Levels below 2 do nothing.
        this.onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button.getVisibility() == View.GONE) {
                    onClickListener.onClick(v);
                } else {
                    if (vipLevel >= 2) {
                        Toast.makeText(getContext(), getResources().getStringArray(R.array.vip_toast)[vipLevel - 2], Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // Both images share one handler, so any change to it affects clicks on the car as well.
        iv_flower.setOnClickListener(this.onClickListener);
        ImageView iv_car = (ImageView) inflate.findViewById(R.id.iv_car);
        iv_car.setTag(R.id.iv_id, 1);
        try {
            i_2.b(getContext()).a(((EaseEmojicon) icons.getEmojiconList().get(1)).getIcon()).h().c().a(iv_car);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        iv_car.setOnClickListener(this.onClickListener);
    }
}
