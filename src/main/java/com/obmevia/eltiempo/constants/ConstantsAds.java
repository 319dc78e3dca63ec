package com.obmevia.eltiempo.constants;

public class ConstantsAds {

    // Google's published test unit id for banners
    private static final String ID_BANNER = "ca-app-pub-3940256099942544/6300978111";

    public static String getIdBanner() {
        return ID_BANNER;
    }
}
