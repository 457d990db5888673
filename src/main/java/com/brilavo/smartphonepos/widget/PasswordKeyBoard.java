/*
 * Wires a numeric keypad layout to one shared click listener and styles its keys. bindKeys looks
 * up ten digit buttons, a delete area, a clear-all button and a confirm button, hands each to the
 * listener and then applies the shared typeface and screen-scaled text sizes. setTarget records
 * the TextView that input belongs to and resets the collected input. TimeThread runs beside the UI
 * and keeps sending message 1001 to the supplied Handler while its loop condition holds.
 */
package com.brilavo.smartphonepos.widget;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.ArrayList;
import java.util.List;

public class PasswordKeyBoard{



    private Button nineButton;
    private Button eightButton;
    private Button sevenButton;
    private Button zeroButton;
    private Button sixButton;
    private Button fiveButton;
    private Button fourButton;
    private Button threeButton;
    private Button twoButton;
    private Button oneButton;
    private LinearLayout deleteLayout;
    private Context context;
    private String inputText;
    private List<String> inputList;
    private TextView targetText;
    /**
     * Length limit kept for the target; 15 until setTarget supplies a non-null target with its own
     * value.
     */
    private int maxLength =15;
    private Handler handler;
    private Button clearAllButton;
    private Button confirmButton;
    private TextView addTextView;

    public PasswordKeyBoard(Context context,Handler handler){

        this.context = context;
        this.handler = handler;
    }

    /**
     * Every id looked up here must exist in the given layout: a missing view makes
     * setOnClickListener throw outside the try block, and the click listener must tell keys apart
     * by the view it receives.
     */
    public void bindKeys(View passwordKeyBoardMainLayout,View.OnClickListener clickListener){

        oneButton = (Button)passwordKeyBoardMainLayout.findViewById(R.id.one);
        oneButton.setOnClickListener(clickListener);
        twoButton = (Button)passwordKeyBoardMainLayout.findViewById(R.id.two);
        twoButton.setOnClickListener(clickListener);
        threeButton = (Button)passwordKeyBoardMainLayout.findViewById(R.id.three);
        threeButton.setOnClickListener(clickListener);
        fourButton = (Button)passwordKeyBoardMainLayout.findViewById(R.id.four);
        fourButton.setOnClickListener(clickListener);
        fiveButton = (Button)passwordKeyBoardMainLayout.findViewById(R.id.five);
        fiveButton.setOnClickListener(clickListener);
        sixButton = (Button)passwordKeyBoardMainLayout.findViewById(R.id.six);
        sixButton.setOnClickListener(clickListener);
        sevenButton = (Button)passwordKeyBoardMainLayout.findViewById(R.id.seven);
        sevenButton.setOnClickListener(clickListener);
        eightButton = (Button)passwordKeyBoardMainLayout.findViewById(R.id.eight);
        eightButton.setOnClickListener(clickListener);
        nineButton = (Button)passwordKeyBoardMainLayout.findViewById(R.id.night);
        nineButton.setOnClickListener(clickListener);
        zeroButton = (Button)passwordKeyBoardMainLayout.findViewById(R.id.zero);
        zeroButton.setOnClickListener(clickListener);

       // Only looked up; this view gets no click listener here.
       addTextView = (TextView)passwordKeyBoardMainLayout.findViewById(R.id.addTextView);
       deleteLayout = (LinearLayout)passwordKeyBoardMainLayout.findViewById(R.id.shanchu);
        deleteLayout .setOnClickListener(clickListener);
        clearAllButton = (Button)passwordKeyBoardMainLayout.findViewById(R.id.allClean);
        confirmButton = (Button)passwordKeyBoardMainLayout.findViewById(R.id.shouqian);


        confirmButton.setOnClickListener(clickListener);
        clearAllButton.setOnClickListener(clickListener);
        try{
            // The digit keys get the shared typeface only when AppData.typeface is set; otherwise
            // they keep their default font.
            if (AppData.typeface != null) {
                oneButton .setTypeface(AppData.typeface );
                twoButton .setTypeface(AppData.typeface );
                threeButton .setTypeface(AppData.typeface );
                fourButton .setTypeface(AppData.typeface );
                fiveButton .setTypeface(AppData.typeface );
                sixButton .setTypeface(AppData.typeface );
                sevenButton .setTypeface(AppData.typeface );
                eightButton .setTypeface(AppData.typeface );
                nineButton .setTypeface(AppData.typeface );
                zeroButton .setTypeface(AppData.typeface );
            }
            // Three screen ratios sent to ScreenUtil.scaleTextSize: one for the digit keys, one
            // for clear-all and one for confirm; each result is applied as a dip text size.
            float size = 0.05037f;
            float size1 = 0.0406f;
            float size2 = 0.0625f;
            int screenWidth = ScreenUtil.scaleTextSize(context, size);
            oneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, screenWidth);
            twoButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, screenWidth);
            threeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, screenWidth);
            fourButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, screenWidth);
            fiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, screenWidth);
            sixButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, screenWidth);
            sevenButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, screenWidth);
            eightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, screenWidth);
            nineButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, screenWidth);
            zeroButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, screenWidth);
            float screenWidth1 = ScreenUtil.scaleTextSize(context,size1);
            clearAllButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,screenWidth1);
            float screenWidth2 = ScreenUtil.scaleTextSize(context,size2);
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,screenWidth2);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets inputList and inputText on every call, so it must run before input is collected; with
     * a null target the previous maxLength is kept.
     */
    public void setTarget(TextView target, int maxLength){
        if(target!=null){
            this.targetText = target;
            this.maxLength = maxLength;
        }else{
            this.targetText = null;
        }
        inputList = new ArrayList<>();
        inputText = "";
    }
    public interface KeyOtherListenr {

    }
    /**
     * Loops on its own thread and sends message 1001 every 100 ms to the Handler given to the
     * constructor; the do-while sends at least one message even when the condition is already
     * false.
     */
    public class TimeThread extends Thread{
        /**
         * Set to false to end the loop after the current sleep.
         */
        public boolean running;
        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(100);
                    handler.sendMessage(handler.obtainMessage(1001));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (running && targetText != null && targetText.getSelectionStart() > 0);

        }
    }
}
