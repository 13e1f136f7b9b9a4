/*
 * Shows a RecyclerView, built in code, over the channels list through an inline adapter created in
 * onCreateView. Each onResume asks ApiService2 for the signed-in user's channels, hosted or not as
 * set in the arguments, then replaces the list and redraws it. A failure shows its message as a
 * toast while the fragment is attached. Since onCreateView runs before onResume, the adapter
 * exists when the first callback uses it.
 */
package com.welretra.radella.ui.contacts.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.ChannelListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of MyChannelActivity: the channels the signed-in user hosts (hosted) or follows, one name a
 * row; a row opens its channel.
 */
public class ChannelListFragment extends Fragment {
    private static final String ARG_HOSTED = "hosted";

    /**
     * Owned by the fragment and shared with the adapter; each successful fetch replaces its
     * contents.
     */
    private final List<ChannelDetailBean.ChannelResultBean> channels = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * Puts the flag in the arguments, which Android keeps when it recreates the fragment. onResume
     * reads it with requireArguments, which throws if no arguments were set.
     */
    public static ChannelListFragment newInstance(boolean hosted) {
        ChannelListFragment fragment = new ChannelListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_HOSTED, hosted);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_search_contact_result, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final ChannelDetailBean.ChannelResultBean channel = channels.get(position);
                ((TextView) holder.itemView.findViewById(R.id.name)).setText(channel.getName());
                // Captures this row's channel at bind time, so a recycled row opens the channel it
                // now shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChannelActivity.start(v.getContext(), channel.getId());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return channels.size();
            }
        };
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        String identityId = String.valueOf(UserSessionManager.getInstance(requireContext()).getUserId());
        // Fetching on every resume reloads the list when the user comes back, for example from a
        // channel.
        ApiService2.getInstance().getMyChannels(identityId, requireArguments().getBoolean(ARG_HOSTED))
                .enqueue(new ApiCallback<ChannelListBean>() {
                    @Override
                    public void onSuccess(ChannelListBean result) {
                        // Cleared before the checks, so a result with no channels empties the
                        // list.
                        channels.clear();
                        if (result != null && result.get_embedded() != null && result.get_embedded().getChannels() != null) {
                            channels.addAll(result.get_embedded().getChannels());
                        }
                        // The whole list may have changed, so the adapter redraws every row.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String message) {
                        // The answer can come after the fragment is detached, when getContext is
                        // null; the toast is then skipped.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
