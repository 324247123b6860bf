// Stand-in for Banner's BannerConfig (not served here): banner style constants.
package com.youth.banner;

public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
}
