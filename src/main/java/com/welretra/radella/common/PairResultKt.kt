/*
 * Names the pair's first slot as error and the second as result.
 */
package com.welretra.radella.common

val <T : Any> PairResult<T>.error: AnError? get() = first
val <T : Any> PairResult<T>.result: T? get() = second
