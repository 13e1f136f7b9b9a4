package com.sytavik.welretra.protocol.model;

/**
 * An item of a post feed: a post, a feed entry wrapping one, or an ad placed between them.
 */
public interface PostContent {
}
