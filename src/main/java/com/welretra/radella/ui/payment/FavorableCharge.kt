package com.welretra.radella.ui.payment

import com.sytavik.welretra.protocol.model.NFavorableCharge

/**
 * Arguments are positional and must match UFavorableCharge's parameter order.
 */
fun NFavorableCharge.toUFavorableCharge() = UFavorableCharge(
        h5url,
        id.toString()
)

/**
 * The favorable charge as the charge screen uses it: its page and the product bought from it.
 */
class UFavorableCharge(val url: String?, val productId: String?)
