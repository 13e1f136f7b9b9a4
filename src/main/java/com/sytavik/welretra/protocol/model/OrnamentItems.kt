package com.sytavik.welretra.protocol.model

/** A headwear ornament the user owns. */
class OrnamentMine : OrnamentEntity() {
    @JvmField var virtualid: Long = 0
    @JvmField var picurl: String? = null
    @JvmField var isuseing: Boolean = false
    @JvmField var remaindaystr: String? = null
}

/** A headwear ornament on sale. */
class OrnamentUnPayment : OrnamentEntity() {
    @JvmField var virtualid: Long = 0
    @JvmField var picurl: String? = null
    @JvmField var givecoin: Long = 0
    @JvmField var originalgivecoin: Long = 0
    @JvmField var expiredaystr: String? = null
}

/** A live room theme the user owns. */
class OrnamentThemeMine : OrnamentThemeEntity() {
    @JvmField var themeid: Long = 0
    @JvmField var picurl: String? = null
    @JvmField var thumbpicurl: String? = null
    @JvmField var isuseing: Boolean = false
    @JvmField var remaindaystr: String? = null
}

/** A live room theme on sale. */
class OrnamentThemeUnPayment : OrnamentThemeEntity() {
    @JvmField var themeid: Long = 0
    @JvmField var picurl: String? = null
    @JvmField var thumbpicurl: String? = null
    @JvmField var givecoin: Long = 0
    @JvmField var originalgivecoin: Long = 0
    @JvmField var expiredaystr: String? = null
}
