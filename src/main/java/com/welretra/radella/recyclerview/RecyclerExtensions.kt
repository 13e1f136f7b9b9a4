/*
 * Builds a provider matching T's class, lets block configure it before registering, and returns
 * it.
 */
package com.welretra.radella.recyclerview

inline fun <reified T> MultiTypeAdapter.add(layoutId: Int, block: KTVHProvider<T>.() -> Unit): KTVHProvider<T> {
    val provider = KTVHProvider<T>(T::class.java, layoutId);
    block(provider);
    register(provider);
    return provider;
}
