/*
 * Builds a ZXing decode-hint map from an Intent's extras, where each extra's key is the hint
 * constant's name. CHARACTER_SET, NEED_RESULT_POINT_CALLBACK and POSSIBLE_FORMATS are never read
 * from extras. Void-typed hints count as set with Boolean.TRUE; other hints are kept only when the
 * extra is an instance of the hint's value type.
 */
package com.brilavo.smartphonepos.ui.scan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 解析扫描意图传入的hint信息
 */
final class DecodeHintsParser {
    private static final String logTag = "A";
    private static final Pattern separatorPattern = Pattern.compile(",");

    static Map<DecodeHintType, Object> decodeHints(Intent intent){
        Bundle bundle = intent.getExtras();
        // Missing or empty extras yield null rather than an empty map, so callers must handle
        // null.
        if(bundle == null || bundle.isEmpty()){
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        for(DecodeHintType decodeHintType : DecodeHintType.values()){
            if(decodeHintType == DecodeHintType.CHARACTER_SET
                    || decodeHintType == DecodeHintType.NEED_RESULT_POINT_CALLBACK
                    || decodeHintType == DecodeHintType.POSSIBLE_FORMATS){
                continue;
            }
            String name = decodeHintType.name();
            if(bundle.containsKey(name)){
                Object value;
                // Void-typed hints are flags: the key's presence alone enables them, whatever
                // value the extra holds.
                if(decodeHintType.getValueType().equals(Void.class)){
                    value = Boolean.TRUE;
                }else{
                    Object valueObj = bundle.get(name);
                    if(decodeHintType.getValueType().isInstance(valueObj)){
                        value = valueObj;
                    }else{
                        // A mistyped extra is logged and skipped, while the remaining hints still
                        // load.
                        Log.w(logTag, "Ignoring hint "+decodeHintType+" because it is not assignable from "+valueObj);
                        continue;
                    }
                }
                hints.put(decodeHintType, value);
            }
        }
        Log.i(logTag, "Hints from the Intent: "+hints);
        return hints;
    }
}
