package app.network.api

/** The empty body of PayApi and its callers: the same type as ApiSchedulers. */
typealias Empty = ApiSchedulers
