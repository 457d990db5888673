/*
 * Declares one accessor, getKeyBoardView, that returns an Android View.
 */
package com.dorvotro.sdk.interfaces;

import android.view.View;

public interface ICupBaseView {

    View getKeyBoardView();

}
