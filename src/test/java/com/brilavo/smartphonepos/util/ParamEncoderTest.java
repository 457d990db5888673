package com.brilavo.smartphonepos.util;

import static org.junit.Assert.assertEquals;

import com.brilavo.smartphonepos.AppData;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class ParamEncoderTest {

    @Test
    public void paramsGoOutAsJsonWithChineseEscaped() {
        // Gives AppData a Gson only when none is set yet.
        if (AppData.gson == null) {
            AppData.gson = new Gson();
        }
        // LinkedHashMap keeps insertion order, so the expected JSON can fix the key order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("shop_name", "小店");
        params.put("amount", "1250");
        assertEquals("{\"shop_name\":\"\\u5c0f\\u5e97\",\"amount\":\"1250\"}", ParamEncoder.encode(params));
    }
}
