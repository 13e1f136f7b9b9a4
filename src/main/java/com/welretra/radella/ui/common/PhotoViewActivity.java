/*
 * Shows a swipeable full-screen set of images built from intent extras holding URL strings,
 * integer image ids, or both. The extras are merged into one list of objects. The adapter turns
 * each entry into a PhotoViewFragment by its type, String or Integer. A circle indicator tracks
 * the current page and is only visible when there is more than one image.
 */
package com.welretra.radella.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.welretra.radella.R;
import com.sytavik.welretra.lib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class PhotoViewActivity extends BaseActivity {

    /**
     * The extra keys used by these starters must match the ones read in onCreate.
     */
    public static void openImages(Context context, ArrayList<String> imageUrls, int currentIndex) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("image_url_list", imageUrls);
        intent.putExtra("current_index", currentIndex);
        context.startActivity(intent);
    }

    /**
     * Same as the URL-only starter, plus a list of ids passed under the error-list key.
     */
    public static void openImages(Context context, ArrayList<String> imageUrls, ArrayList<Integer> idErrorList, int
            currentIndex) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("image_url_list", imageUrls);
        intent.putExtra("image_id_error_list", idErrorList);
        intent.putExtra("current_index", currentIndex);
        context.startActivity(intent);
    }

    public static void openImagesById(Context context, ArrayList<Integer> imageIds, int currentIndex) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("image_id_list", imageIds);
        intent.putExtra("current_index", currentIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_view);

        ViewPager viewPager = findViewById(R.id.viewpager);
        CircleIndicator photoviewIndicator = findViewById(R.id.photoview_indicator);

		// Holds String URLs first and Integer ids after them. When both extras are present,
		// current_index counts across this combined list.
		List<Object> imageUrls = new ArrayList<>();
		List<Integer> imageIdErrorList = new ArrayList<>();
        // A missing extra reads as null and is skipped, leaving the list unchanged.
        ArrayList<String> list = getIntent().getStringArrayListExtra("image_url_list");
        if (list != null) {
			imageUrls.addAll(list);
        }

		ArrayList<Integer> errorIds = getIntent().getIntegerArrayListExtra
                ("image_id_error_list");
		if (errorIds != null) {
			imageIdErrorList.addAll(errorIds);
		}

        ArrayList<Integer> imageIds = getIntent().getIntegerArrayListExtra("image_id_list");
        if (imageIds != null) {
            imageUrls.addAll(imageIds);
        }

        // An index past the end falls back to 0. With 3 images, index 5 becomes 0, and an empty
        // list also gives 0 because its last index is -1.
        int currentIndex = getIntent().getIntExtra("current_index", 0);
        if (currentIndex > imageUrls.size() - 1) {
            currentIndex = 0;
        }

        viewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(), imageUrls));
        viewPager.setCurrentItem(currentIndex);
        photoviewIndicator.setViewPager(viewPager);
        // Registering the indicator's observer keeps its dots in step with later adapter data
        // changes.
        viewPager.getAdapter().registerDataSetObserver(photoviewIndicator.getDataSetObserver());
        if (imageUrls.size() > 1) {
            photoviewIndicator.setVisibility(View.VISIBLE);
        } else {
            photoviewIndicator.setVisibility(View.GONE);
        }
    }

    static class PhotoViewAdapter extends FragmentPagerAdapter {
        private List<Object> mImageUrls;

        public PhotoViewAdapter(FragmentManager fm, List<Object> imageUrls) {
            super(fm);
            mImageUrls = imageUrls;
        }

        /**
         * Replaces the list reference only; the pager sees the change only after
         * notifyDataSetChanged is called on this adapter.
         */
        public void setImageUrls(List<Object> list) {
            mImageUrls = list;
        }
        @Override
        public void finishUpdate(ViewGroup container) {
            // Any exception from committing the pending fragment changes is swallowed. Its stack
            // trace is printed and an analytics event is sent with category TabView and action
            // finishUpdate.
            try {
                super.finishUpdate(container);
            } catch (Exception nullpointer) {
                nullpointer.printStackTrace();
                GoogleAnalytics.getInstance(container.getContext()).newTracker(R.xml.tracker_config).send(new HitBuilders.EventBuilder("TabView", "finishUpdate").setLabel("PhotoViewActivity").build());
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for positions out of range and for entries that are neither String nor
            // Integer.
            if (mImageUrls != null && position < mImageUrls.size()) {
                if (mImageUrls.get(position) instanceof String) {
					return PhotoViewFragment.getFragment((String)
                            mImageUrls.get(position));
                } else if (mImageUrls.get(position) instanceof Integer) {
                    return PhotoViewFragment.getFragment(((Integer)
                            mImageUrls.get(position)).intValue());
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            // Counts 0 when no list is set.
            return mImageUrls != null ? mImageUrls.size() : 0;
        }
    }
}
