/*
 * Exposes the VIP payment screen's content view and stores the current level, the list of levels
 * and the VIP expiry time. None of the setters touches a view, so the screen reads these values
 * back to render them. levels keeps the very list passed in and is null until set; the two numbers
 * default to 0.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.TheLevelBean;
import java.util.List;

/** Binding of layout/activity_pay_vip.xml (written by hand: the views and variables its screen uses). */
public class PayVipBinding extends ViewDataBinding {
    public final View contentView;
    private int currentLevel;
    private List<TheLevelBean.LevelBean> levels;
    private long vipExpiredAt;

    public PayVipBinding(View root) {
        super(root);
        contentView = root.findViewById(R.id.content_view);
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setLevels(List<TheLevelBean.LevelBean> levels) {
        this.levels = levels;
    }

    public List<TheLevelBean.LevelBean> getLevels() {
        return levels;
    }

    public void setVipExpiredAt(long vipExpiredAt) {
        this.vipExpiredAt = vipExpiredAt;
    }

    public long getVipExpiredAt() {
        return vipExpiredAt;
    }

    public static PayVipBinding bind(View root) {
        return new PayVipBinding(root);
    }
}
