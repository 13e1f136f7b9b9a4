/*
 * Supplies pages of cash-flow records to the list screen. The paged base class calls requestPage
 * with a page number, and this method wraps it in PageParam and passes it to the pay client's
 * queryCashFlow, returning the response as an Observable.
 */
package com.welretra.radella.ui.payment

import android.app.Application
import app.network.api.ApiClient
import app.network.api.PayApi
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.protocol.model.CashFlowResult
import com.sytavik.welretra.protocol.model.PageData
import com.sytavik.welretra.protocol.model.PageParam
import com.welretra.radella.ui.base.PagedViewModel
import io.reactivex.Observable

class FinancialFlowVM(application: Application) : PagedViewModel<CashFlowResult>(application) {
    override fun requestPage(page: Int): Observable<MResponse<PageData<CashFlowResult>>> {
        return ApiClient.getPayClient().api.queryCashFlow(PageParam(page))
    }
}
