package com.sytavik.welretra.protocol.model;

import java.util.List;

/**
 * The answer to a theme purchase: the balance left and both theme lists as they are after it.
 */
public class OrnamentThemePurchaseResult {
    public long givecoin;
    public List<OrnamentThemeUnPayment> themeitemcfglist;
    public List<OrnamentThemeMine> userthemeitemlist;
}
