package app.network.api

/**
 * The empty request or response body, sent and read as "{}". Callers name the one value
 * under several names.
 */
class ApiSchedulers {
    override fun equals(other: Any?) = other is ApiSchedulers

    override fun hashCode() = 0

    companion object {
        @JvmField val EMPTY = ApiSchedulers()
        @JvmField val INSTANCE = EMPTY
        @JvmField val DEFAULT = EMPTY
        @JvmField val DEFAULT_PARAM = EMPTY
        @JvmField val SIGNAL = EMPTY
        @JvmField val SINGLE = EMPTY
        @JvmField val TRANSFORMER = EMPTY
        @JvmField val faceChatExit = EMPTY
        @JvmField val scheduler = EMPTY
    }
}
