/*
 * Endless paged list adapter for a single item layout: every content row uses the layout id as its
 * view type, and each holder is created by reflection from the view holder class given as the
 * second type argument of the concrete subclass. Holders get a data binding for their view and
 * display an item through onBind.
 */
package com.welretra.radella.ui.common;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.annotation.KeepName;
import com.welretra.radella.utils.log.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;

@Keep
public abstract class SimpleFakePagerEndlessAdapter<T, VH extends SimpleFakePagerEndlessAdapter.BaseBindingViewHolder> extends FakePagerEndlessAdapter<T, VH> {

    /**
     * Subclasses need a public constructor taking a View, because onCreateContentViewHolder looks
     * that constructor up by reflection.
     */
    public abstract static class BaseBindingViewHolder<T, DB extends ViewDataBinding> extends RecyclerView.ViewHolder {

        private DB mBinding;

        public BaseBindingViewHolder(View itemView) {
            super(itemView);
            mBinding = DataBindingUtil.bind(itemView);
        }

        public DB getBinding() {
            return mBinding;
        }

        public abstract void onBind(T item);
    }

    /**
     * Doubles as the only view type, so one adapter cannot mix layouts.
     */
    @KeepName
    private final int mLayoutId;

    protected SimpleFakePagerEndlessAdapter(int itemsPerPage, int startPage, int layoutId) {
        super(itemsPerPage, startPage);
        mLayoutId = layoutId;
    }

    @Override
    @Keep
    public int getContentItemViewType(int position) {
        return mLayoutId;
    }

    @Override
    @Keep
    protected VH onCreateContentViewHolder(ViewGroup parent, int viewType) {
        VH holder = null;
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        try {
            // the view holder class is the second type argument of the concrete subclass
            Class<VH> cls = (Class<VH>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
            Constructor<VH> constructor = cls.getConstructor(View.class);
            holder = constructor.newInstance(view);
        } catch (Throwable e) {
            LogUtils.logError(e);
        }
        return holder;
    }

    @Override
    protected void onBindContentViewHolder(VH holder, T item) {
        if (holder != null) {
            holder.onBind(item);
        }
    }
}
