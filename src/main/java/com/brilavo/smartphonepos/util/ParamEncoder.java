package com.brilavo.smartphonepos.util;

import android.content.Context;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Request parameters as the gateway reads them, and the properties files shipped in the assets.
 */
public class ParamEncoder {

    /** The parameters as JSON with non-ASCII characters \\u-escaped, as ServerRequest encodes its body. */
    public static String encode(Object params) {
        return PayUtils.toUnicodeEscape(AppData.gson.toJson(params));
    }

    /** An asset in properties form; empty when it can't be read. */
    public static Properties loadProperties(Context context, String assetName) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(assetName)) {
            properties.load(in);
        } catch (IOException e) {
            Logger.logException("loadProperties " + assetName, e);
        }
        return properties;
    }
}
