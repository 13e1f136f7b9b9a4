/*
 * Loads the home screen's block tabs, first from a per-language SharedPreferences cache and then
 * from the network, and hands each list to the host through OnBlockListener. load() sends a
 * non-empty cache at once, then loadNet fetches on an IO dispatcher and calls onBlockUpdate only
 * when the fetched list differs from the cache; onBlockUpdate saves the list and pushes it to the
 * host. All delivery runs in the host Fragment's view lifecycle scope. The last selected tab is
 * saved per user as a HomeTabIndex: positions below 3 are fixed, and later ones map to blocks by
 * blockid.
 */
package com.welretra.radella.ui.home

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.google.gson.reflect.TypeToken
import com.sytavik.welretra.protocol.model.NHomeBlock
import com.sytavik.welretra.repository.UserSessionManager
import app.network.api.Empty
import app.link.RxDispatchers
import app.locale.ArabicCheck
import core.infra.app.AppComponent
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * init and load home tabs
 */
class HomeTabLoader(val app: Application, fragment: OnBlockListener) {
    /**
     * Held weakly so the loader does not keep the Fragment alive, and every callback rechecks
     * host.get().
     */
    private val host = WeakReference(fragment)
    /**
     * Last list delivered to the host. Tab positions from 3 onward index into it, so until a
     * delivery happens only the fixed positions resolve.
     */
    private var blocks: List<NHomeBlock> = emptyList()

    companion object {
        private const val indexPrefName = "idx"
        private const val enTabsPrefName = "en_tabs"
        private const val arTabsPrefName = "ar_tabs"
        private const val vTabsPrefName = "v_tabs"
    }

    /**
     * The subclass captures the generic List<NHomeBlock> type so Gson can build the list elements
     * as NHomeBlock.
     */
    private class HomeBlockListType : TypeToken<List<NHomeBlock>>()

    /**
     * Missing, null-parsing or malformed JSON gives an empty list. The prefs object is returned so
     * the later save goes to the same language file.
     */
    private fun loadCache(): Pair<List<NHomeBlock>, SharedPreferences> {
        var ret = emptyList<NHomeBlock>()
        val pref = tabListSharePreference()
        try {
            val blocks = pref.getString(vTabsPrefName, null)
            if (blocks != null) {
                val newValue: List<NHomeBlock>? =
                    gson.fromJson(blocks, HomeBlockListType().type)
                if (newValue != null) {
                    ret = newValue
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Pair(ret, pref)
    }

    fun load() {
        val (local, pref) = loadCache()
        // With no cache, the host hears nothing until the network answers. Otherwise the cached
        // blocks go out first with fromNet false.
        if (local.isEmpty()) {
            loadNet(pref, local)
        } else {
            onHostResult {
                blocks = local
                host.get()?.onBlocksUpdated(local, false)
            }
            // local is the baseline that loadNet compares the response against.
            loadNet(pref, local)
        }
    }

    /**
     * The file name includes the user id, so each user keeps their own last tab.
     */
    private fun tabIdxSharePreference(): SharedPreferences {
        return app.getSharedPreferences(
            "${UserSessionManager.getInstance(app).userId}-tab",
            Context.MODE_PRIVATE
        )
    }

    private fun tabListSharePreference(): SharedPreferences {
        return app.getSharedPreferences(
            if (ArabicCheck.isArabic(app)) arTabsPrefName else enTabsPrefName,
            Context.MODE_PRIVATE
        )
    }

    /**
     * Example: a stored fixed index of 2 returns 2, and a non-fixed id equal to blocks[1].blockid
     * returns 4. A fixed index of 3 or more, an unknown blockid, an empty value or any exception
     * all fall back to 1.
     */
    fun latestTabPos(): Int {
        try {
            val json = tabIdxSharePreference().getString(indexPrefName, "")
            if (json?.isNotEmpty() == true) {
                gson.fromJson(json, HomeTabIndex::class.java).let {
                    if (it.isFix) {
                        if (it.id < 3) {
                            return it.id.toInt()
                        }
                    } else {
                        blocks.forEachIndexed { index, block ->
                            if (block.blockid == it.id) {
                                return index + 3
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }

        return 1
    }

    fun updateLatestTabPos(pos: Int) {
        try {
            val json = when {
                // With three fixed tabs, position 5 stores blocks[2].blockid, so the choice
                // survives a reordering of the blocks. A position past the list writes nothing.
                pos < 3 -> gson.toJson(HomeTabIndex(pos, true))
                pos - 3 < blocks.size -> gson.toJson(HomeTabIndex(blocks[pos - 3].blockid, false))
                else -> ""
            }
            if (json.isNotEmpty()) {
                tabIdxSharePreference().edit().apply {
                    putString(indexPrefName, json)
                    // commit writes synchronously on the calling thread.
                    commit()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveCache(pref: SharedPreferences, blocks: List<NHomeBlock>) {
        pref.edit().apply {
            putString(vTabsPrefName, gson.toJson(blocks))
            commit()
        }
    }

    private fun loadNet(pref: SharedPreferences, oldBlocks: List<NHomeBlock>) {
        onHostResult {
            // Only the data half is used; the error message or error body is dropped.
            val (data, _) = withContext(RxDispatchers.ioDispatcher) {
                try {
                    val resp = (app as AppComponent).apiService().fetchHomeBlocks(Empty.EMPTY).execute()
                    if (resp.isSuccessful) {
                        resp.body().let { body ->
                            if (body != null && body.code == 0) {
                                body.data to null
                            } else {
                                null to body?.message
                            }
                        }
                    } else {
                        null to resp.errorBody()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null to e.localizedMessage
                }
            }
            // Stops if the scope was cancelled while the request ran, so no update reaches a
            // destroyed view.
            if (this.coroutineContext[Job]?.isActive != true) {
                return@onHostResult
            }

            // A failed request keeps the cached tabs; with no cache, an empty list goes to the host.
            if (data == null) {
                // network failed, we are done
                if (oldBlocks.isEmpty()) {
                    onBlockUpdate(pref, emptyList())
                }
            } else {
                if (data.size != oldBlocks.size) {
                    // size changed
                    onBlockUpdate(pref, data)
                } else if (data.isEmpty()) {
                    onBlockUpdate(pref, data)
                } else {
                    // Compares the lists element by element with equals. If the sizes match and
                    // every element is equal, no save or callback happens.
                    for (i in data.indices) {
                        if (data[i] != oldBlocks[i]) {
                            onBlockUpdate(pref, data)
                            break
                        }
                    }
                    // otherwise network is same as cache, we are done
                }
            }
        }
    }

    private fun onBlockUpdate(pref: SharedPreferences, data: List<NHomeBlock>) {
        // The subList covers the whole range, so the same elements are serialized.
        saveCache(pref, data.subList(0, data.size))
        // This launches a second coroutine in the host scope. If the host is gone by now, the
        // cache is saved but the blocks field is not updated.
        onHostResult {
            blocks = data
            host.get()?.onBlocksUpdated(data, true)
        }
    }

    private fun toScope(listener: OnBlockListener): LifecycleCoroutineScope? =
        (listener as? Fragment)?.viewLifecycleOwner?.lifecycleScope

    /**
     * Runs the action in the host's view lifecycle scope and prints and swallows any exception. It
     * does nothing if the host was collected or is not a Fragment.
     */
    private fun onHostResult(action: suspend CoroutineScope.() -> Unit) {
        val listener = host.get() ?: return
        toScope(listener)?.launch {
            try {
                action()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    interface OnBlockListener {
        fun onBlocksUpdated(blocks: List<NHomeBlock>, fromNet: Boolean)
    }
}
