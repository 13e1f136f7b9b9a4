/*
 * Sealed post-reward events: Update pairs a post ID with a reward coin amount, while Change
 * carries only the post ID.
 */
package app.event

sealed class RewardPostEvent {
    data class Update(private val postId: Long, private val rewardCoin: Long) : RewardPostEvent() {
        fun readPostId() = postId

        fun readRewardCoin() = rewardCoin
    }

    data class Change(private val postId: Long) : RewardPostEvent() {
        fun readPostId() = postId
    }
}
