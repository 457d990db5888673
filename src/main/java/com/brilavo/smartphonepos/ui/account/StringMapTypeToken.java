/*
 * Gson type token for Map<String, String>, so JSON can be read into a string-keyed map despite
 * type erasure.
 */
package com.brilavo.smartphonepos.ui.account;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringMapTypeToken extends TypeToken<Map<String, String>> {

    final LoginFragment loginFragment;
    StringMapTypeToken(LoginFragment fragment){
        super();
        loginFragment = fragment;
    }
}
