// Stand-in for the Google Mobile Ads SDK (no ad network here): only what the app calls.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize("BANNER");
    public static final AdSize LARGE_BANNER = new AdSize("LARGE_BANNER");
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
