package com.welretra.radella.common

/**
 * The outcome of a call: an error, or a result.
 */
typealias PairResult<T> = Pair<AnError?, T?>
