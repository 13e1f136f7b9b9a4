/*
 * Shows a preview of a chosen background image at screen width and, on apply, passes the choice
 * back over EventBus. initViews reads the "bg" ImageBean from the intent and draws the bitmap held
 * statically in UserInfoActivity.cacheBitmap, so that field must be set before this screen opens.
 * clickApply posts a ChooseBgEvent carrying the bean and closes. clickCancel closes without
 * posting anything.
 */
package com.welretra.radella.ui.mine;

import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.ModifyUserBgBinding;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.event.ChooseBgEvent;
import com.welretra.radella.util.DensityUtils;
import com.welretra.radella.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class ModifyUserBgActivity extends BaseActivity2 {

    private ModifyUserBgBinding binding;

    private ImageBean bgBean;
    private Bitmap bgImage = null;

    @Override
    public void inflateBinding() {
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_modify_user_bg, container, true);
    }

    @Override
    public void initViews() {
        bgBean = (ImageBean) getIntent().getSerializableExtra("bg");
        bgImage = getIntent().getParcelableExtra("bgImg");

        toolbar.setVisibility(View.GONE);

        binding.bgView.setImageBitmap(UserInfoActivity.cacheBitmap);
        binding.setBgUrl(bgBean.getUrl());

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.bgView.getLayoutParams();
        // Height keeps the bitmap's aspect ratio at a width 100px narrower than the screen. For
        // example, a 1080px screen and a 1000x500 bitmap give (1080-100)*500/1000 = 490.
        // Multiplying before dividing keeps integer truncation to a single step.
        params.height = (DensityUtils.getScreenWidth(getApplicationContext())-100)*(UserInfoActivity.cacheBitmap.getHeight())/UserInfoActivity.cacheBitmap.getWidth();

        if(bgBean.getUrl()!=null) {
        }

        params.width = DensityUtils.getScreenWidth(getApplicationContext())-100;
        // Pulls the image up by a 43dp margin scaled to the image width. For example, if 43dp is
        // 129px on a 1080px screen, the margin is -129*980/1080, which Java truncates toward zero
        // to -117.
        int h = -DensityUtils.dp2px(getApplicationContext(),43) *params.width/ DensityUtils.getScreenWidth(getApplicationContext());
        params.setMargins(0, h, 0,0);

        binding.bgView.setLayoutParams(params);

        ViewGroup.LayoutParams params1 = binding.contentLayout.getLayoutParams();
        // Stretches the content layout to the full screen height.
        params1.height = DensityUtils.getScreenHeight(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void clickCancel(View v){
        finish();
    }

    public void clickApply(View v){
        ChooseBgEvent event = new ChooseBgEvent();
        event.setBackgroundImage(bgBean);
        // ModifyUserInfoActivity.onEvent(ChooseBgEvent) receives this event and copies the bean
        // into its userInfo.
        EventBus.getDefault().post(event);
        finish();
    }
}
