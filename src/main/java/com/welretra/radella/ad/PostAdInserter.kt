/*
 * Places ad items between feed posts and strips them out again. insertAds puts a GoogleAd after
 * each full group of AD_INTERVAL posts, and insertAdsContinuing carries that count on from the ads
 * already in the current list. splitAtIndex keeps only media posts and shifts an index past the
 * removed ads.
 */
@file:JvmName("PostAdInserter")

package com.welretra.radella.ad

import android.content.Context
import com.sytavik.welretra.protocol.model.AdPost
import com.sytavik.welretra.protocol.model.MediaPost
import com.sytavik.welretra.protocol.model.Post
import com.sytavik.welretra.protocol.model.PostContent
import com.welretra.radella.feedmodel.FeedPost
import java.util.Collections

private const val AD_INTERVAL = 7

internal fun splitAtIndex(list: List<PostContent>, index: Int = -1): Pair<List<PostContent>, Int> {
    return if (index < 0 || index >= list.size) {
        list.filter { it is MediaPost } to index
    } else {
        var adjusted = index
        val clean = mutableListOf<PostContent>().apply {
            list.forEachIndexed { i, c ->
                if (c is MediaPost) {
                    add(c)
                } else if (c is AdPost && i < index) {
                    // Example: [M, A, M] with index 2 gives [M, M] and index 1, still pointing at
                    // the same post.
                    adjusted -= 1
                }
            }
        }

        clean to adjusted
    }
}

internal fun filterPosts(list: List<PostContent>): List<Post> {
    return list.filterIsInstance<Post>()
}

fun insertAds(context: Context, page: List<PostContent>): List<PostContent> {
    if (page.size < AD_INTERVAL) {
        return page
    }

    val items = mutableListOf<PostContent>()
    // Example: 15 posts split into groups of 7, 7 and 1, giving ads after the 7th and 14th posts
    // and 17 items in all.
    for (group in page.chunked(AD_INTERVAL)) {
        items.addAll(group)
        if (group.size >= AD_INTERVAL) {
            items += GoogleAd().apply { load(context) }
        }
    }

    return items
}

fun insertAdsContinuing(
    context: Context,
    current: List<PostContent>,
    page: List<PostContent>
): List<PostContent> {
    if (page.isEmpty()) {
        return Collections.emptyList()
    }

    val lastIndex = current.indexOfLast { it is AdPost }
    // Posts since the last ad. With no ad, lastIndex is -1, so every item counts. Example: size 10
    // with an ad at 6 gives 3.
    val postCount = current.size - 1 - lastIndex

    val items = mutableListOf<PostContent>()

    if (postCount < AD_INTERVAL) {
        // Example: 3 pending posts need 4 more, so a page of 10 gives 4 posts, an ad, then 6 posts
        // with no closing ad.
        val neededToFillInterval = AD_INTERVAL - postCount
        if (page.size >= neededToFillInterval) {
            items.addAll(page.subList(0, neededToFillInterval))
            items += GoogleAd().apply { load(context) }

            if (neededToFillInterval < page.size) {
                val remainder = page.subList(neededToFillInterval, page.size)
                for (group in remainder.chunked(AD_INTERVAL)) {
                    items.addAll(group)
                    if (group.size >= AD_INTERVAL) {
                        items += GoogleAd().apply { load(context) }
                    }
                }
            }
        } else {
            items.addAll(page)
        }
    } else {
        // A full interval already stands after the last ad, so the ad goes before the new page.
        items += GoogleAd().apply { load(context) }
        for (group in page.chunked(AD_INTERVAL)) {
            items.addAll(group)
            if (group.size >= AD_INTERVAL) {
                items += GoogleAd().apply { load(context) }
            }
        }
    }

    return items
}

internal fun filterContentItems(list: List<PostContent>): List<FeedPost> {
    return list.filterIsInstance<FeedPost>()
}
