/*
 * Replaces KeyboardView's key rendering with its own drawing. Each key gets a shared background
 * drawable shifted down by a density-scaled offset, then its label in centred black text or, when
 * it has no label, its scaled and centred icon. EditView sets which keyboard index is showing, and
 * each change triggers a redraw. The preview popup is off from construction until EditView enables
 * it.
 */
package com.brilavo.smartphonepos.ui.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;

public class SKeyboardView extends KeyboardView {

    private int currentKeyboard = -1; //0代表数字键，1代表英文，2代表符号
    private Context context;

    public SKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initView() {
        setPreviewEnabled(false);//设置不显示气泡
    }

    /**
     * 重写KeyboardView绘制方法，在每个键上面添加需要显示的内容
     */
    @Override
    public void onDraw(Canvas canvas) {

        // Nothing is drawn until a keyboard has been set.
        if (getKeyboard() == null) {
            return;
        }
        //判断键盘类型
        if (currentKeyboard == 1) { //english
            for (Keyboard.Key key : getKeyboard().getKeys()) {

                // 需要根据情况，封装一个自定义的Key实体，添加上自定义的Label将其绘制出来
            }
        }
        // Density-scaled shift applied to each background and icon, e.g. 20 px at density 2.
        // super.onDraw is never called, so these drawings are the only key rendering.
        int yOff = (int)(AppData.screenDensity * 10);
        for (Keyboard.Key key : getKeyboard().getKeys()) {

            Drawable buttonBgDrawable = context.getResources().getDrawable(R.drawable.button_keyboard_item2);
            buttonBgDrawable.setBounds(key.x, key.y + yOff, key.x+ key.width, key.y+ key.height + yOff);
            buttonBgDrawable.draw(canvas);

            // At density 2 the text is 37 px (18.6 × 2, cast to int), with its baseline 30 px
            // below the key centre.
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.CENTER);//居中显示
            paint.setAntiAlias(true);
            int yPos = (int)(15f*AppData.screenDensity);  //计算y坐标，让数字居中
            paint.setTextSize((int)(18.6f*AppData.screenDensity));//设置字体大小
            paint.setColor(Color.BLACK);//设置字体颜色
            CharSequence label = key.label;
            if (label != null) {
                canvas.drawText(key.label.toString(), (key.x + (key.width / 2)),(key.y + key.height / 2 + yPos), paint);
            }else {
                // A key without a label is drawn from its icon, sized at minimum size × density /
                // 3 and centred in the key plus yOff; e.g. 60 px at density 3 stays 60 px.
                int iconWidth = (int) ((key.icon.getMinimumWidth() * AppData.screenDensity) / 3);
                int iconHeight = (int) ((key.icon.getMinimumHeight() * AppData.screenDensity) / 3);
                int startX = key.x + (key.width - iconWidth) / 2;
                int startY = key.y + (key.height - iconHeight) / 2 + yOff;

                key.icon.setBounds(startX, startY, iconWidth + startX, iconHeight + startY);
                key.icon.draw(canvas);
            }
        }
    }
    public int getCurrentKeyBoard() {
        return currentKeyboard;
    }
    /**
     * Stores the index and posts a redraw, which postInvalidate allows from any thread.
     */
    public void setCurrentKeyboard(int index) {
        currentKeyboard = index;
        postInvalidate();
    }


}
