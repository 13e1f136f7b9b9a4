/*
 * Builds a beauty control panel from the face_beautify_tools layout and turns taps and seekbar
 * moves into calls on an OnFilterActionListener. Four tab buttons go through onClick, which tints
 * the chosen tab and shows one of three blocks. The filter and beauty-filter tabs share one block
 * and differ only in the adapter mode they set. Blur, switch and seekbar changes reach the
 * listener only while one is set, since every callback checks for null. The saved blur mode and
 * level are applied when the listener is set, so setBlurLevel must be called before
 * setOnFilterActionListener to take effect.
 */
package com.welretra.radella.face;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.f0;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.util.DensityUtils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class FaceBeautifyToolView extends LinearLayout implements View.OnClickListener {
  private RecyclerView effectRecyclerView;
  private Button filterButton;
  private OnFilterActionListener filterListener;
  private FilterAdapter effectAdapter;
  private DiscreteSeekBar filterLevelSeekBar;
  private final String TAG = FaceBeautifyToolView.class.getName();
  private Button beautyFilterButton;
  private LinearLayout effectSelectBlock;
  private LinearLayout skinBeautySelectBlock;
  private Button skinBeautyButton;
  /**
   * Holds one view per entry of blurLevelIds, in the same order, so position i stands for blur
   * level i times blurStep.
   */
  private TextView[] blurLevelViews;
  private Switch blurSwitch;
  /**
   * The order of these ids fixes the level each view sends: the first sends level 0 and the last
   * sends 6 times blurStep.
   */
  private int[] blurLevelIds = {
    R.id.blur_level0, R.id.blur_level1, R.id.blur_level2, R.id.blur_level3, R.id.blur_level4,
    R.id.blur_level5, R.id.blur_level6
  };
  /**
   * Saved level from setBlurLevel. restoreBlurState divides it by blurStep to pick a view, so it
   * must stay below 7 times 0.16, which is 1.12, or the index runs past the seven views.
   */
  private float blurLevel;
  /**
   * Gap between adjacent blur levels; for example, view 3 sends 3 * 0.16 = 0.48.
   */
  private float blurStep = 0.16f;
  /**
   * Saved mode from setBlurLevel; 1 makes restoreBlurState turn blur on at any screen size. The
   * defaults of mode 1 and level 0 select the first view.
   */
  private int blurMode = 1;

  private LinearLayout faceShapeBlock;
  private Button faceShapeButton;
  private TextView faceShape0View;
  private TextView faceShape1View;
  private TextView faceShape2View;
  private TextView faceShape3View;

  /**
   * Receives each setting the panel changes. Seekbar levels arrive as progress divided by 100,
   * except setFaceShape, which gets raw progress; setFaceShapeType gets 0 to 3 from the four shape
   * views.
   */
  public interface OnFilterActionListener {
    void setFilterByName(String filterName);

    void setFilterLevel(float filterLevel);

    void setFaceShapeType(int shapeType);

    void setBlurLevel(float blurLevel);

    void setBlurEnabled(int enableMode);

    void setColorLevel(float colorLevel);

    void setRedLevel(float redLevel);

    void setCheekThinLevel(float cheekThinLevel);

    void setEnlargeEye(float eyeEnlargeLevel);

    void setFaceShape(int faceShapeLevel);
  }

  /**
   * All three constructors inflate the panel, so it works whether it is created in code or from
   * XML.
   */
  public FaceBeautifyToolView(Context context) {
    super(context);
    initView();
  }

  public FaceBeautifyToolView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public FaceBeautifyToolView(
      Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  /**
   * Adds the inflated layout, wires every view, then clicks the filter tab so the panel opens on
   * the filter block in adapter mode 1. The click must follow initViews because onClick uses the
   * fields it sets; no listener is set yet, so only the UI changes.
   */
  private void initView() {
    View rootView =
        LayoutInflater.from(getContext()).inflate(R.layout.face_beautify_tools, null);
    addView(rootView, new f0.b_2(-1, -1));
    initViews(rootView);
    filterButton.performClick();
  }

  /**
   * Resets all seven views first, using a separate drawable for view 0, then marks the given view
   * selected. It picks the zero or the normal selected drawable by comparing the given view with
   * view 0 by reference.
   */
  private void setBlurLevelTextBackground(TextView textView) {
    blurLevelViews[0].setBackground(
        getResources().getDrawable(R.drawable.face_zero_blur_level_item_unselected));
    for (int i = 1; i < blurLevelIds.length; i++) {
      blurLevelViews[i].setBackground(
          getResources().getDrawable(R.drawable.face_blur_level_item_unselected));
    }
    if (textView == blurLevelViews[0]) {
      textView.setBackground(
          getResources().getDrawable(R.drawable.face_zero_blur_level_item_selected));
    } else {
      textView.setBackground(getResources().getDrawable(R.drawable.face_blur_level_item_selected));
    }
  }

  /**
   * Hides all three blocks and then shows the given one, so after a tab click only the chosen
   * block is visible.
   */
  private void setEffectFilterBeautyChooseBlock(View view) {
    effectSelectBlock.setVisibility(GONE);
    skinBeautySelectBlock.setVisibility(GONE);
    faceShapeBlock.setVisibility(GONE);
    view.setVisibility(VISIBLE);
  }

  /**
   * Resets all four tab texts to white and colours only the given one yellow.
   */
  private void setEffectFilterBeautyChooseBtnTextColor(Button b) {
    filterButton.setTextColor(getResources().getColor(R.color.colorWhite));
    beautyFilterButton.setTextColor(getResources().getColor(R.color.colorWhite));
    skinBeautyButton.setTextColor(getResources().getColor(R.color.colorWhite));
    faceShapeButton.setTextColor(getResources().getColor(R.color.colorWhite));
    b.setTextColor(getResources().getColor(R.color.faceunityYellow));
  }

  /**
   * Resets all four shape views to gray and highlights only the given one.
   */
  private void setFaceShapeBackground(TextView tv) {
    faceShape0View.setBackground(getResources().getDrawable(R.color.unselect_gray));
    faceShape1View.setBackground(getResources().getDrawable(R.color.unselect_gray));
    faceShape2View.setBackground(getResources().getDrawable(R.color.unselect_gray));
    faceShape3View.setBackground(getResources().getDrawable(R.color.unselect_gray));
    tv.setBackground(getResources().getDrawable(R.color.faceunityYellow));
  }

  @Override
  public void onClick(View v) {
    // Tab ids switch blocks, while shape ids highlight a view and send its number, 0 to 3, as the
    // shape type. Any other id matches no case and does nothing.
    switch (v.getId()) {
      case R.id.btn_choose_filter:
        setEffectFilterBeautyChooseBtnTextColor(filterButton);
        setEffectFilterBeautyChooseBlock(effectSelectBlock);
        // Mode 1 here and mode 2 on the beauty-filter tab switch the shared adapter between its
        // two item sets.
        effectAdapter.setMode(1);
        filterLevelSeekBar.setVisibility(VISIBLE);
        break;
      case R.id.btn_choose_beauty_filter:
        setEffectFilterBeautyChooseBtnTextColor(beautyFilterButton);
        setEffectFilterBeautyChooseBlock(effectSelectBlock);
        effectAdapter.setMode(2);
        filterLevelSeekBar.setVisibility(VISIBLE);
        break;
      // The skin and face-shape tabs leave the level seekbar's visibility as it was.
      case R.id.btn_choose_skin_beauty:
        setEffectFilterBeautyChooseBtnTextColor(skinBeautyButton);
        setEffectFilterBeautyChooseBlock(skinBeautySelectBlock);
        break;
      case R.id.btn_choose_face_shape:
        setEffectFilterBeautyChooseBtnTextColor(faceShapeButton);
        setEffectFilterBeautyChooseBlock(faceShapeBlock);
        break;
      case R.id.face_shape_0_nvshen:
        setFaceShapeBackground(faceShape0View);
        if (filterListener != null) {
          filterListener.setFaceShapeType(0);
        }
        break;
      case R.id.face_shape_1_wanghong:
        setFaceShapeBackground(faceShape1View);
        if (filterListener != null) {
          filterListener.setFaceShapeType(1);
        }
        break;
      case R.id.face_shape_2_ziran:
        setFaceShapeBackground(faceShape2View);
        if (filterListener != null) {
          filterListener.setFaceShapeType(2);
        }
        break;
      case R.id.face_shape_3_default:
        setFaceShapeBackground(faceShape3View);
        if (filterListener != null) {
          filterListener.setFaceShapeType(3);
        }
        break;
    }
  }

  /**
   * Stores the listener and then replays the saved blur state through it, so the blur switch and
   * level reach the new listener right away.
   */
  public void setOnFilterActionListener(OnFilterActionListener listener) {
    filterListener = listener;
    restoreBlurState();
  }

  /**
   * With mode 1, or on screens at least 1080 in both width and height as DensityUtils reports
   * them, it turns blur on and clicks the view for the saved level. For example, 0.5 / 0.16 =
   * 3.125 truncates to view 3, which then sends 0.48. Otherwise it turns blur off and clicks view
   * 0. setChecked notifies the switch listener only when the state changes, so a switch that is
   * already in the requested state sends no setBlurEnabled.
   */
  private void restoreBlurState() {
    if (blurMode == 1) {
      blurSwitch.setChecked(true);
      blurLevelViews[(int) (blurLevel / blurStep)].callOnClick();
    } else {
      if (DensityUtils.getScreenWidth(getContext()) >= 1080
          && DensityUtils.getScreenHeight(getContext()) >= 1080) {
        blurSwitch.setChecked(true);
        blurLevelViews[(int) (blurLevel / blurStep)].callOnClick();
      } else {
        blurSwitch.setChecked(false);
        blurLevelViews[0].callOnClick();
      }
    }
  }

  /**
   * Only stores the values; they take effect on the next setOnFilterActionListener, which calls
   * restoreBlurState.
   */
  public void setBlurLevel(int mode, float level) {
    blurMode = mode;
    blurLevel = level;
  }

  /**
   * Finds and wires every control. Each callback reads filterListener at the moment it fires, so a
   * listener that is set later is still reached.
   */
  private void initViews(View rootView) {
    effectRecyclerView = rootView.findViewById(R.id.effect_recycle_view);
    effectRecyclerView.setLayoutManager(
        new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

    effectAdapter = new FilterAdapter();
    effectAdapter.setListener(
        new FilterAdapter.FilterListener() {
          @Override
          public void onFilterChanged(int index, int selectedValue) {
            Log.d(TAG, "filter item selected " + index);
            if (filterListener != null) {
              filterListener.setFilterByName(FilterAdapter.FILTER_NAMES[index]);
            }
            filterLevelSeekBar.setProgress(selectedValue);
          }

          @Override
          public void onRetouchChanged(int index, int selectedValue) {
            Log.d(TAG, "beauty filter item selected " + index);
            if (filterListener != null) {
              filterListener.setFilterByName(FilterAdapter.RETOUCH_NAMES[index]);
            }
            filterLevelSeekBar.setProgress(selectedValue);
          }
        });
    effectRecyclerView.setAdapter(effectAdapter);
    filterButton = rootView.findViewById(R.id.btn_choose_filter);
    filterButton.setOnClickListener(this);
    beautyFilterButton = rootView.findViewById(R.id.btn_choose_beauty_filter);
    beautyFilterButton.setOnClickListener(this);
    skinBeautyButton = rootView.findViewById(R.id.btn_choose_skin_beauty);
    skinBeautyButton.setOnClickListener(this);
    faceShapeButton = rootView.findViewById(R.id.btn_choose_face_shape);
    faceShapeButton.setOnClickListener(this);
    faceShape0View = rootView.findViewById(R.id.face_shape_0_nvshen);
    faceShape0View.setOnClickListener(this);
    faceShape1View = rootView.findViewById(R.id.face_shape_1_wanghong);
    faceShape1View.setOnClickListener(this);
    faceShape2View = rootView.findViewById(R.id.face_shape_2_ziran);
    faceShape2View.setOnClickListener(this);
    faceShape3View = rootView.findViewById(R.id.face_shape_3_default);
    faceShape3View.setOnClickListener(this);

    effectSelectBlock = rootView.findViewById(R.id.effect_select_block);
    skinBeautySelectBlock = rootView.findViewById(R.id.skin_beauty_select_block);
    faceShapeBlock = rootView.findViewById(R.id.lin_face_shape);
    blurLevelViews = new TextView[blurLevelIds.length];
    for (int i = 0; i < blurLevelIds.length; i++) {
      // Copied to a final local so that each anonymous listener keeps its own position.
      final int index = i;
      blurLevelViews[i] = rootView.findViewById(blurLevelIds[i]);
      blurLevelViews[i].setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View view) {
              // Highlights this view and sends index times blurStep; for example, view 6 sends
              // 0.96 and view 0 sends 0.
              setBlurLevelTextBackground(blurLevelViews[index]);
              if (filterListener != null) {
                filterListener.setBlurLevel(index * blurStep);
              }
            }
          });
    }
    // 滤镜级别
    filterLevelSeekBar = rootView.findViewById(R.id.filter_level_seekbar);
    filterLevelSeekBar.setOnProgressChangeListener(
        new DiscreteSeekBar.OnProgressChangeListener() {
          @Override
          public void a(DiscreteSeekBar seekBar) {}

          @Override
          public void b(DiscreteSeekBar seekBar) {}

          @Override
          public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            Log.d(TAG, "filter level selected " + value);
            if (filterListener != null) {
              filterListener.setFilterLevel(value * 1.0f / 100);
            }
            effectAdapter.setSelectionValue(value);
          }
        });
    // 磨皮级别
    blurSwitch = rootView.findViewById(R.id.all_blur_level);
    blurSwitch.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (filterListener != null) {
              // Checked maps to 1 and unchecked maps to 0.
              int enableMode = checked ? 1 : 0;
              filterListener.setBlurEnabled(enableMode);
            }
          }
        });
    DiscreteSeekBar colorLevelSeekbar = rootView.findViewById(R.id.color_level_seekbar);
    colorLevelSeekbar.setOnProgressChangeListener(
        new DiscreteSeekBar.OnProgressChangeListener() {
          @Override
          public void a(DiscreteSeekBar seekBar) {}

          @Override
          public void b(DiscreteSeekBar seekBar) {}

          @Override
          public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
            if (filterListener != null) {
              filterListener.setColorLevel(progress * 1.0f / 100);
            }
          }
        });
    DiscreteSeekBar redLevelSeekbar = rootView.findViewById(R.id.red_level_seekbar);
    redLevelSeekbar.setOnProgressChangeListener(
        new DiscreteSeekBar.OnProgressChangeListener() {
          @Override
          public void a(DiscreteSeekBar seekBar) {}

          @Override
          public void b(DiscreteSeekBar seekBar) {}

          @Override
          public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
            if (filterListener != null) {
              filterListener.setRedLevel(progress * 1.0f / 100);
            }
          }
        });
    // 瘦脸
    DiscreteSeekBar cheekthinSeekbar = rootView.findViewById(R.id.cheekthin_level_seekbar);
    cheekthinSeekbar.setOnProgressChangeListener(
        new DiscreteSeekBar.OnProgressChangeListener() {
          @Override
          public void a(DiscreteSeekBar seekBar) {}

          @Override
          public void b(DiscreteSeekBar seekBar) {}

          @Override
          public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
            if (filterListener != null) {
              filterListener.setCheekThinLevel(progress * 1.0f / 100);
            }
          }
        });
    // 大眼
    DiscreteSeekBar enlargeEyeSeekbar = rootView.findViewById(R.id.enlarge_eye_level_seekbar);
    enlargeEyeSeekbar.setOnProgressChangeListener(
        new DiscreteSeekBar.OnProgressChangeListener() {
          @Override
          public void a(DiscreteSeekBar seekBar) {}

          @Override
          public void b(DiscreteSeekBar seekBar) {}

          @Override
          public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
            if (filterListener != null) {
              filterListener.setEnlargeEye(progress * 1.0f / 100);
            }
          }
        });
    DiscreteSeekBar faceShapeSeekbar = rootView.findViewById(R.id.face_shape_seekbar);
    faceShapeSeekbar.setOnProgressChangeListener(
        new DiscreteSeekBar.OnProgressChangeListener() {
          @Override
          public void a(DiscreteSeekBar seekBar) {}

          @Override
          public void b(DiscreteSeekBar seekBar) {}

          // Unlike the other seekbars, this one passes progress unscaled as an int.
          @Override
          public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
            if (filterListener != null) {
              filterListener.setFaceShape(progress);
            }
          }
        });
  }
}
