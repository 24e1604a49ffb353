package com.telririx.doclib.utils;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;

/**
 * Builds the COS service of a region for the given secret id and key.
 */
public class CosServiceFactory {

    public static CosXmlService getCosXmlService(Context context, String region, String secretId, String secretKey, boolean isHttps) {
        return new CosXmlService();
    }
}
