/*
 * Shows a dialog in the app's dialog style as soon as it is constructed: resId becomes the
 * content, the window is stretched to the display width (and to its height when fullheight is
 * true) and placed by gravity.
 */
package com.brilavo.smartphonepos.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.sxnx.R;

public abstract class BaseDialog extends Dialog{
    protected Context context;
    
    public BaseDialog(Context context, int resId, int gravity, boolean fullheight) {
        super(context, R.style.DialogStyle);
        this.context=context;
        this.setContentView(resId);
        
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE); 
        Window window = this.getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();  
        window.setGravity(gravity);
        lp.width = windowManager.getDefaultDisplay().getWidth();
        if (fullheight) {
            lp.height = windowManager.getDefaultDisplay().getHeight();
        }
        window.setAttributes(lp);
        // Gravity.CENTER gets the centre animation; any other gravity, combined flags included,
        // gets the bottom one.
        window.setWindowAnimations(gravity==Gravity.CENTER?R.style.dialog_anim_center:R.style.dialog_anim_bottom);
        this.show();
    }

}
