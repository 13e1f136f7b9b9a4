package com.sytavik.welretra.protocol.model

/**
 * Analytics event codes of the shopping screen; raw is the code recorded.
 */
enum class ShoppingAnalyticsCode(val raw: Long) {
    ENTER_SHOPPING_ACTIVITY(106101L),
    FETCH_PRODUCT_FAIL(106102L),
    CONNECT_GP_STORE_FAIL(106103L),
    FETCH_PRODUCT_FROM_GP_FAIL(106104L),
    LAUNCH_PAY(106105L),
    GP_PAY_SUCCESS(106106L),
    GP_PAY_CANCELLED(106107L),
    GP_PAY_FAIL(106108L),
    GP_VERIFY_FAIL(106109L),
    SERVER_VERIFY_FAIL(106110L),
    QUERY_BALANCE_FAIL_BEFORE_PAY(106111L),
    QUERY_BALANCE_FAIL_AFTER_PAY(106112L)
}
