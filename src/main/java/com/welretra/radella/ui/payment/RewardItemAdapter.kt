/*
 * Lets a MultiTypeAdapter show SingleRewardItem rows. It claims only data of that type, builds
 * holders with RewardItemViewHolder.create and hands each item to the holder's bind.
 */
package com.welretra.radella.ui.payment

import android.view.ViewGroup
import com.sytavik.welretra.protocol.model.SingleRewardItem
import com.welretra.radella.recyclerview.MultiTypeAdapter

class RewardItemAdapter : MultiTypeAdapter.ItemProvider<RewardItemViewHolder, SingleRewardItem>() {
    override fun isTarget(data: Any?): Boolean {
        return data is SingleRewardItem
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RewardItemViewHolder {
        return RewardItemViewHolder.create(parent)
    }

    override fun onBindViewHolder(data: SingleRewardItem?, holder: RewardItemViewHolder?, position: Int) {
        // A null holder skips binding, while null data is still passed on to bind.
        holder?.bind(data)
    }
}
