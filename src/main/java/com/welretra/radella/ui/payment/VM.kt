package com.welretra.radella.ui.payment

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.network.api.ApiClient
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.protocol.model.NRankUserParam
import com.sytavik.welretra.protocol.model.PageData
import com.welretra.radella.ui.base.PagedViewModel
import io.reactivex.Observable

/**
 * The gift rank of one mode (PayRankUserActivity.MODE_SEND or MODE_RECEIVE): the whole rank comes
 * in one page, its first three users as one RankTop row. type is the rank's kind, handed on to the
 * top view.
 */
class VM(val mode: Int, val type: Int, app: Application) : PagedViewModel<RankItem>(app) {

    val rankTop = MutableLiveData<Resource<RankTop>>()

    override fun requestPage(page: Int): Observable<MResponse<PageData<RankItem>>> {
        val param = NRankUserParam().apply { rankType = mode }
        return ApiClient.getPayClient().api.rankUser(param).map { response ->
            MResponse.copyWith(response, if (response.code == 0) PageData(response.data?.toRankItems()) else null)
        }
    }
}
