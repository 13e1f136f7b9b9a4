package com.sytavik.welretra.protocol.model

/** The post's reward total and the rewarder's coins left after a reward. */
data class RewardPostResult(val rewardcoincount: Long? = null, val givecoin: Long? = null)
