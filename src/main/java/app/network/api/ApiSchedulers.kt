package app.network.api

/**
 * The empty request or response body, sent and read as "{}".
 */
class ApiSchedulers {
    override fun equals(other: Any?) = other is ApiSchedulers

    override fun hashCode() = 0

    companion object {
        @JvmField val EMPTY = ApiSchedulers()
    }
}
