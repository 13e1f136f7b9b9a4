/*
 * Sealed events about a user's coin balance: Update carries the new balance, while Change carries
 * only the user.
 */
package app.event

sealed class CoinBalanceEvent {
    data class Update(private val userId: Long, private val balance: Long) : CoinBalanceEvent() {
        fun readBalance() = balance

        fun readUserId() = userId
    }

    data class Change(private val userId: Long) : CoinBalanceEvent() {
        fun readUserId() = userId
    }
}
