/*
 * Callback that receives a result id and Bundle from a fragment.
 */
package com.brilavo.smartphonepos.base;

import android.os.Bundle;

public interface ResultCallback {
	public abstract void onFragmentResult(int reResultId,Bundle b);
}
