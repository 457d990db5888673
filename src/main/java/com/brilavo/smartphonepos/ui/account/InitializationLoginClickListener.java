/*
 * Moves from the initialization screen to the login screen on click, passing type 1 and closing
 * the initialization activity.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.Intent;
import android.view.View;

class InitializationLoginClickListener implements View.OnClickListener {

    final InitializationActivity initializationActivity;
    InitializationLoginClickListener(InitializationActivity initializationActivity) {
        this.initializationActivity = initializationActivity;
    }

    @Override
    public void onClick(View v){

        // Uses the application context for the intent, with LoginActivity receiving type set to 1.
        Intent intent = new Intent(initializationActivity.getApplicationContext(), LoginActivity.class);
        intent.putExtra("type", 1);
        initializationActivity.startActivity(intent);
        // The initialization activity is finished, so back from login does not return to it.
        initializationActivity.finish();

    }

}
