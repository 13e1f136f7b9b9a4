/*
 * Fragment that hands its view and lifecycle to a ScreenDelegate; the delegate must be set before
 * the fragment starts, because every forwarded callback uses it without a null check.
 */
package com.sytavik.accountkit.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ScreenFragment extends Fragment {
    private ScreenDelegate delegate;

    public void setDelegate(ScreenDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The delegate builds the view against the host activity and ignores the supplied inflater
        // and container.
        return delegate.createView(this.getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.onViewCreated(this.getActivity(), view);
        // Visibility is reported as true once the view exists, passing along any saved state.
        delegate.onVisibilityChanged(true, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the hidden transition is forwarded here; becoming visible is reported from
        // onViewCreated.
        if (!isVisibleToUser) {
            delegate.onVisibilityChanged(false, null);
        }
    }
}
