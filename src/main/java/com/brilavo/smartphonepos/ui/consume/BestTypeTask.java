/*
 * Runnable that serializes the fragment's payBackModel and payModelResult to JSON with Gson. It
 * puts them under "model" and "listmodel" in a Bundle with a fixed type code, then asks
 * payCallback to navigate with it.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.os.Bundle;

import com.brilavo.smartphonepos.AppData;

class BestTypeTask implements Runnable {
    final PayConsumeFragment fragment;


    BestTypeTask(PayConsumeFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 65833);
        bundle.putString("model", AppData.gson.toJson(fragment.payBackModel));
        bundle.putString("listmodel", AppData.gson.toJson(fragment.payModelResult));
        fragment.payCallback.navigateTo(3, bundle, 2);
    }
}
