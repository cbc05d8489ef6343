// Stand-in for the Banner library's BannerConfig (com.youth.banner, not served).
package com.youth.banner;

public class BannerConfig {

    public static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;
}
