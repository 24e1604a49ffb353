package com.luck.picture.lib.config;

import android.content.Context;

import com.luck.picture.lib.style.PictureSelectorStyle;

/**
 * App-side settings for the picture selector screens.
 */
public class PictureSelectorConfig {

    /**
     * The selector style the album screens are opened with: the library's default style.
     */
    public static PictureSelectorStyle a(Context context) {
        return new PictureSelectorStyle();
    }
}
