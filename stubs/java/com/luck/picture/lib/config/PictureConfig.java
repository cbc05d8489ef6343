// Stand-in for PictureSelector 2.x's PictureConfig (com.luck.picture.lib, not served).
package com.luck.picture.lib.config;

public final class PictureConfig {

    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
