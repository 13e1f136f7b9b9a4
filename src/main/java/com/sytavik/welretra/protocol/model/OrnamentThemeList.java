package com.sytavik.welretra.protocol.model;

import java.util.List;

public class OrnamentThemeList {
    public List<OrnamentThemeUnPayment> themeitemcfglist;
    public List<OrnamentThemeMine> userthemeitemlist;
}
