/*
 * Draws a PIN pad on a canvas: a message row, an optional amount row, a row of password boxes and
 * a 4-by-3 key grid, and reports taps to an OnKeyBoardListener. init shuffles the ten digits once
 * per instance. onSizeChanged computes every rectangle from the view size, onDraw paints from
 * those rectangles, and onTouchEvent maps the release point to a key through keyAt. Typed digits
 * collect in inputBuffer, while inputCount sets how many dots show; both are capped at keyLen and
 * cleared when the confirm key hands the buffer to onComplete. onDraw depends on onSizeChanged
 * having filled the rectangle arrays.
 */
package com.melmerio.page.widget.body.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melmerio.trans.api.Beeper;

import util.ByteCodec;

import java.security.SecureRandom;
import java.util.Random;

public class KeyBoard extends View implements KeyBoardContract {


    /**
     * These are static, so every KeyBoard shares one value; onMeasure forces these sizes whenever
     * either one is nonzero.
     */
    private static int measuredHeight;
    private static int measuredWidth;


    /** 数字按键对应的随机数字，下标0为第11个按键的数字 */
    private int[] digits;
    /** 12个键盘按键当前的矩形区域 */
    private RectF[] keyRects;
    /** 密码框每个密码当前的矩形区域 */
    private RectF[] pwdRects;

    /** 提示信息的矩形区域 */
    private RectF msgRect;
    /** 金额显示的矩形区域 */
    private RectF amountRect;

    /** 当前按下的按键 */
    private int pressedKey;

    /**
     * One Paint is reused by all drawing, so each step sets the style, colour or text size it
     * needs; earlier steps leave theirs behind.
     */
    private Paint paint;
    private float viewWidth;
    private float keypadHeight;
    private int backgroundColor;
    private int textColor;
    private int lineColor;
    private int keyTextSize;
    private int messageTextSize;

    private OnKeyBoardListener listener;



    /** 退格按钮 */
    private final String backKey = "<";
    /** 清除按钮 */
    private final String clearKey = "C";
    /** 确认按钮 */
    private final String confirmLabel = "确认";
    /** 取消按钮 */
    private final String cancelLabel = "取消";

    /**
     * The grid math in onSizeChanged assumes keyCount equals rowCount times columnCount, while
     * init allocates keyRects with a fixed length of 12.
     */
    private int keyCount = 12;
    private int rowCount = 4;
    private int columnCount = 3;
    /** 密码的长度 */
    private int keyLen = 6;
    /**
     * This hex text is turned into bytes by ByteCodec.hexToBytes and then into the bitmap that
     * onDraw paints on key 10.
     */
    private String iconHex = "89504E470D0A1A0A0000000D494844520000003B00000024080600000037A542FD0000000473424954080808087C0864880000086A494441546881D559ED73545719FFFDCEBD3759B24D4836402204024BDE20D94426404B6BEDE2D4D80CEE4E6258A73440B54E6DFBA1FAC"+
            "D0FFE07EA8CE34CBF68A7B54CA95558933A2266889649A5E3387622A394CD4B43584B20A5BC24D94DB2C9EEBDE7F14316061112B2BBA9FAFB78EF39E7797EE73CE739CF0B91"+
            "25F6EFDFFFB28874027838DBB5561A66A61383C1E07AC3301E1391A7007873A8D38A81994C4A13FD22C983001E21592C221300CE034892D439D5320388884172B58878499602"+
            "199C6C4B4B8B3B2F2FEF3111791AC03E001AC00D921F00F8A9D63A06C0CEA9E6194044F201D4933C0C60F96443A1509ED6FACB5AEB8324BF945E748EE449A5D4EB53535367E"+
            "3F1B8CECFCF97DCABBF3CB8DDEE552E97CB129118B960C00F4CB6BDBDBDD4B6ED5D4AA96749EE161117C919006F017807C0B9DEDEDE9995517DF9088542741C278905CB03F08"+
            "064DBDBDB4B4564B752AA13C0E3008A008C89C85F44E4B8D6FA6F5D5D5D532BA376EEB02459BFDFEF524AED10910E92070008804F49BE07E047A954EAE2891327663390CDF45"+
            "A2B3DE736D4623FFD7EBFE9F1789A45E430808EF4E7190061C7715E514A7D74E2C489C472853637375BA150C8B55C5D0F1D3A54E0F7FB337E2E8DFBFD686D6D2D72BBDD8D866"+
            "1BC40F289B4FB9E00704444DE314DF3C37038BC6CA281406093C7E3692519AAA9A9895754544C8F8E8ECE2F3627180CD63634340453A954BBDBED9EABAFAFBF16894416F5F8F5"+
            "F5F596885400789CA417B8CFC90683C14297CBD5689AE63322D22222E522F23180DF28A58ED9B67D361C0E4F2F97280098A6F928C90E11E9340CE3507171F18EB6B6B6E2FB8DE"+
            "FE8E8A8B62CEB2900CF8A48A788ECD55A576624FBEE0FCDCDCD16805A920100CF03B0485E05D0A794FAE1F4F4F4A59E9E9E454F62097C5E446A489603F8B6D61A22E2F8FDFE0"+
            "FFAFAFAE66E0D0A8542462C165B2D22419221003B492600546BAD3703185CAEE0BB4FD6D8B06183D7B2AC43E9C7380FC0B488FC4A6BFDCAE8E8E83F7B7A7A9299F30492C9E4AB"+
            "247F01603C2DFF80699ACF793C9EE63BEF632C165BE776BB5F24D909A04944E200DED55A1F9B9999399389ECDB8B8742A155F3F3F39B0CC37809400B806211B94EF2886DDBBF4"+
            "D241223FDFDFDA96C880240341A1DABAAAA3A699AA62322CF935C2F227B01182525256C6B6BFB90E4E7007C95644844B692BC01E07DADF5EB8EE3FC23D3F7DC04803D7BF6AC4AA"+
            "552B5966505010444A49CE42592EF8AC8F144223194AB80E1FCF9F34997CB35E8F57A138EE31401D847B25A445A482648BE0F6023803600F500AE89C87B24C38944E24FD95C21"+
            "D3EFF79B4545459B487E05C07701B8017C2A22A7B5D63FB02CEB4A6F6F6F56A67B37FAFBFB535EAFF7E2FCFCFC8F5D2E1701B491AC06F09C883C0A6015C9CD0066019C11915F7"+
            "67777FF2E5BB9A6C7E3D940F299B4A72B223945F26DADF55B939393637D7D7D2B12D487C36107C054201078D534CD49922F92AC04504D52019802F047DBB67F363737F7D75C"+
            "C854245F02F024800A9236806E113965DBF6E84A11BD037A7474F413A5D44500630084643E000B404244FEAE94FA385757E8BE1194CBE5FA2C3217D6D5D555A79FA2D5224200"+
            "4900A9748A5665184655201058930B61C6B66DDB3E02500C60338012005B48C61CC7192B2F2FBF198D46572411F7FBFDE6AE5DBB4A45E430C9AF036820392B2297D38EAA94E40"+
            "E0036C91B3E9F6F7CA9A8E94EDC2B8232CACACA662CCB1A2339AB94DA09E021925B4896E4E7E79FF3F97CB39148C4C931573635356D1091EF90FC5AFA6463004E02F8098011"+
            "925E112901B095642180EB05050597C6C7C71F68F3EF49361A8D6A8FC733EB76BB279552936921EB48AE514AADD75A8F6DDCB83176E1C285ACDFD85B443B3A3A7C4AA903243B"+
            "B060515701F42AA55E4B2693674DD3BCACB5BE49B292A487E43A00EB0A0B0B276A6A6AA687868696BCC3F7240B00636363B6CFE79B9A9F9FBF6C18C66A926B016C12912D2453"+
            "86614CD5D4D4DC181E1ECE9A703018DCA1940A90DC2F227524AF923C4DF258341A3DD3D7D7375D56563659505070452945001E11D908609352CAAD949AAEABABBB393838B8"+
            "28E1FB9205804824623735354D88C8A88878486E4D936E504A25485E76BBDD37C7C7C7B3725CDBB76FFF9652AA0D4023C91911F9BD52EAEDAEAEAE3FDC32D16834AA070606E2"+
            "CDCDCDFDB66D970028C3C26BD1A4948A29A52E4522914BCB25FB6FDE381C0E3BD168F4826DDB6F8AC89B0092225208E069A5D4CB5EAFB7B2B5B5352F1BB2002E61212A9A00F0"+
            "6BA5D46B24FF7C8F71FAE8D1A3B35AEB3700BC417218C0747AEECD4C04FF473E3B3E3EAE6B6B6BE3E9E0620E0B776A0D000F80F54AA92B3E9F6F2A1289641455555757C7945257"+
            "010C90EC564A0D2C962E363434241CC799109111113907E0742291B8303232B268D8B8A819DF89A1A1A1E4962D5B26497E62188687E41A9215003693B46DDB9E6A6C6CBC9909E"+
            "1E1E1E1C9DADADA2B2447BABBBB072291C8DC62E3239188F87CBEC9783C3E6A9AE6C8ECECECC553A74E2D994BDF8BECA245F27459E661002F0008902C0210D75A1F1191A396"+
            "659D0B87C3296451175A298442A1558EE33C02E0FB249F041629CB000B8EA2ACACEC5A4141C1044953447690B4006C564AAD1191C1AAAAAAE95C78E95CE381CDF84E44A351BBAE"+
            "AE6E8A648C0BD5E60A922522E201E0350CE36A4343C3442412C9A67A917364441600060707135555551396655D1791B55868279493DC0A40938C5756565E5BCA697C9658F69"+
            "DBD1BA15028CF719C7D00BE49722F808700CC88C87111F9F9CCCCCCFF5AFB63B7887CEF56AB66D95DBC969616776161E13E11E9241944BAB105E076632B9D2AFE572122F9246"+
            "F35B6760259B42C2DCB7A02C0412C34A1FF2F5A961991056E13FE02806F6061E7D6E646CD95C30339A87B616868283E3030707EFBF6EDA522B291E4865C2AB612F817CC27EA37"+
            "0E96B2450000000049454E44AE426082";
    private byte[] iconBytes = ByteCodec.hexToBytes(iconHex);
    /**
     * Field initializers run before the constructor body, so the bitmap already exists when init
     * runs and before the first draw.
     */
    private Bitmap icon = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);

    /**  文本框里面的实际输入个数 */
    private int inputCount = 0;
    /** 需要显示的金额 */
    private String amount = "";
    /** 需要显示的消息 */
    private String dispMsg = "";

    private int spareD = 0;

    private int spareE = 0;

    /**  文本框里面的真实输入 */
    private String inputBuffer = "";
    private Context context = null;

    /**
     * Read by onSizeChanged to decide whether the keys sit below a box row, and by onDraw for the
     * boxes and dots.
     */
    private boolean showPwdBox = true;

    private boolean showAmount = true;

    private boolean showPwdInfo = true;

    /**
     * When true, every release that lands on a key calls Beeper.beep(0) before any input handling.
     */
    private boolean beepEnabled = false;



    public KeyBoard(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public KeyBoard(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();

    }

    /**
     * 根据触摸坐标查找按下的按键，不处于键盘范围内时，返回值为0
     * @param x 触摸点的x坐标
     * @param y 触摸点的y坐标
     * @return 按下几号键盘按键
     */
    private int keyAt(float x, float y) {
        // Scans keyRects in order and returns the 1-based index of the first hit. The comparisons
        // are strict, so a point exactly on a shared edge matches no key and yields 0. Example:
        // with 240-px columns and a top row spanning y 336 to 502, the point (250, 400) hits index
        // 1 and returns key 2.
        int zoneNo = 0;
        for (int i = 0; i < keyRects.length; i++) {
            // 如果点击的坐标处于该按键所在的矩形区域
            if ((x > keyRects[i].left && y < keyRects[i].bottom && x < keyRects[i].right && y > keyRects[i].top)) {
                zoneNo = i + 1;
                break;
            }
        }
        return zoneNo;
    }


    private void init()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        // 当前按下的按键编号，初始值:-1
        pressedKey = -1;
        // 存放 12 个键盘按键的矩形区域
        keyRects = new RectF[12];
        // Sized from keyLen's initial value of 6; setKeyLen allocates a new array.
        pwdRects = new RectF[keyLen];
        //设置键盘背景色 f8f7fa
        backgroundColor = Color.parseColor("#f8f7fa");
        // 设置每个九宫格分割线的颜色 939393
        lineColor = Color.parseColor("#939393");
        // 设置九宫格按键文字的颜色 #3b3b3b
        textColor = Color.parseColor("#3b3b3b");


        inputBuffer = "";
        inputCount = 0;

        // 初始化数字键盘坐标标号
        digits = getRandomNum();
    }

    /**
     * 在矩形区域中水平居中绘制图标
     *
     * @param canvas 画布
     * @param bitmap 图标
     * @param rect 绘制区域
     * @param font_size 字体大小
     *
     */
    private void drawIcon(Canvas canvas, Bitmap bitmap, RectF rect, int font_size) {

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        // 根据字体度量计算垂直居中的基线
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        float m;
        // Uses the same centring math as drawText, but the metrics come from whatever text size
        // paint last held, because this method sets none.
        m = (rect.bottom - rect.top - metrics.bottom);

        float n;
        n = rect.top + (m + metrics.top) / 2.0f;
        // Subtracting the bitmap height puts the bitmap's bottom on the text baseline, so it sits
        // where text would; the x offset centres it on the rectangle.
        int baseline = (int) (n - metrics.top) - height;

        // 绘画图片
        canvas.drawBitmap(bitmap, rect.centerX()-(width / 2), baseline, paint);

    }

    /**
     * 在矩形区域中居中绘制文本
     *
     * @param text 文本
     * @param canvas 画布
     * @param size 字体大小
     * @param rect 绘制区域
     */
    private void drawText(Canvas canvas, String text, RectF rect, int size) {
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);

        // 根据字体度量计算垂直居中的基线
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        float m;
        // Example with a rectangle from 336 to 502 and assumed metrics top -70 and bottom 18: m =
        // 148, n = 336 + 39 = 375 and baseline = 445. The glyphs then span 375 to 463, leaving 39
        // px above and below.
        m = (rect.bottom - rect.top - metrics.bottom);
        float n = rect.top + (m + metrics.top) / 2.0f;
        int baseline = (int) (n - metrics.top);

        canvas.drawText(text, rect.centerX(), baseline, paint);
    }

    /**
     * 确认按钮按下后的事件处理
     */
    private void onConfirm() {

    }

    /**
     * 产生九宫位的随机数字
     * @return 0至9的随机排列
     */
    private int[] getRandomNum() {
        // digit starts as all zeros, and each slot draws numbers until one is accepted, so the
        // result is a permutation of 0 to 9.
        Random rand = new SecureRandom();
        int[] digit = new int[10];
        boolean noDup = false;
        boolean hasZero = true;

        for (int i = 0; i < 10; i++) {
            boolean retry = true;
            while (retry) {
                int num = rand.nextInt(10);
                // 第一次产生0时，当前位置保留数组的默认值0
                if ( num == 0 && hasZero ) {
                    retry = false;
                    hasZero = false;
                }
                // 确保产生的随机数不重复
                for (int j: digit) {
                    if (num == j) {
                        noDup = false;
                        break;
                    }
                    noDup = true;
                }
                // 产生的随机数不重复
                if ( noDup ) {
                    digit[i] = num;
                    break;
                }
            }
        }
        return digit;
    }

    public String getAmount() {
        return amount;
    }

    public String getDispMsg() {
        return dispMsg;
    }


    public int getKeyLen() {
        return keyLen;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints in this order: background, password boxes, keys with labels, dots for entered
        // digits, then the message and amount rows; later layers cover earlier ones.
        canvas.drawColor(backgroundColor); // 绘制背景色

        if ( showPwdBox ) {
            // -- 填充每个密码框的颜色并画出轮廓线
            for (int i = 1; i <= keyLen; i++) {
                // 填充密码框中的颜色
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#ffffff"));
                // i runs from 1 to keyLen, and every pwdRects entry must already have been built
                // by onSizeChanged.
                canvas.drawRect(pwdRects[i - 1], paint);

                // 画出密码框的轮廓线
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.parseColor("#939393"));
                canvas.drawRect(pwdRects[i - 1], paint);
            }
        }

        // -- 填充九宫格的颜色并画出轮廓线
        for (int i = 1; i <= keyCount; i++) {
            // 填充矩形框中的颜色

            //退格键和确定键使用不同的背景色
            if (i == 12 || i == 10) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#f6f5fa"));
                canvas.drawRect(keyRects[i - 1], paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#ffffff"));
                canvas.drawRect(keyRects[i - 1], paint);
            }



            // 画出矩形框的轮廓线
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#939393"));
            canvas.drawRect(keyRects[i - 1], paint);

            // 设置文本的颜色
            paint.setColor(textColor);

            // 绘制对应值的文字
            if ( i <= 9 )
                drawText(canvas, String.valueOf(digits[i]), keyRects[i-1], keyTextSize);

            // Key numbers are 1-based: keys 1 to 9 show digits[i], key 10 shows the bitmap, key 11
            // shows digits[0] and key 12 shows the confirm text at two points smaller.
            if (i == 10 )
                drawIcon(canvas, icon, keyRects[i-1], keyTextSize);
            else if ( i == 11 )
                drawText(canvas, String.valueOf(digits[0]), keyRects[i-1], keyTextSize);
            else if ( i == 12 )
                drawText(canvas, "确定", keyRects[i-1], keyTextSize - 2);
        }

        // The upper bound keeps the loop inside pwdRects; dots fill the first inputCount boxes
        // from left to right.
        if ( showPwdBox &&inputCount >  0 && inputCount <= keyLen ) {

            for(int i = 1; i <= inputCount; i++) {
                drawText(canvas, "●", pwdRects[i-1], keyTextSize);
            }
        }


        // The default prompt is written into dispMsg itself, so after the first draw getDispMsg
        // returns it and an empty message is never shown.
        if("".equals(dispMsg)){
            dispMsg = "请输入密码";
        }

        drawText(canvas, dispMsg, msgRect, messageTextSize);
        // The amount is drawn in amountRect, the second row from the top, only when the string is
        // non-empty.
        if ( !"".equals(amount) )
            drawText(canvas, amount, amountRect, messageTextSize);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When both static sizes are zero, the size from normal measurement stands.
        if ( measuredWidth != 0 || measuredHeight != 0 )
            setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every rectangle is rebuilt here from w and h; the 50-px XOff and YOff margins affect
        // only the password box row and the space around it.
        this.viewWidth = w;
        float pwdHeight;  // 获取密码框的的高度

        int r; // 消息区域的行数
        float XOff = 50;
        float YOff = 50;

        float width = viewWidth - XOff*2;
        float infoHeight; // 消息及金额区域的高度

        // 判断是否需要显示金额
        if ( "".equals(amount) )
            this.showAmount = false;
        else
            this.showAmount = true;

        // r counts the info rows: message plus amount, or message only.
        if (showAmount)
            r = 3;
        else
            r = 2;

        // h minus 100 is split across r rows plus four key rows weighted 1.4 each. Example: w=720,
        // h=1000 and no amount give r=2 and pwdHeight = 900 / 7.6 = 118.42.
        pwdHeight = (float) ((int)(h - 100)/(rowCount*1.4 + r));
        int offsetY = (int) pwdHeight;

        // 判断是否需要显示金额
        if (showAmount) {         // 有金额显示
            infoHeight = pwdHeight + pwdHeight;
        } else
            infoHeight = pwdHeight;

        if ( showPwdBox ) {
            // 键盘位于消息区域、密码框及其上下边距之下
            offsetY = (int) ((int) infoHeight + pwdHeight + YOff * 2);
        } else {
            // 键盘位于消息及金额区域之下
            offsetY = (int) infoHeight;
        }

        // 键盘区域的高度
        keypadHeight = (int)(h  - offsetY);
        //设置按键文字大小以及其他提示信息文字大小
        keyTextSize =  (int)keypadHeight/10;
        // Message and amount text use the same size as the key labels.
        messageTextSize = keyTextSize;

        // 确定消息区域
        msgRect = new RectF(0, 0, viewWidth, pwdHeight);
        // The amount row is always placed second from the top; onDraw uses it only when amount is
        // non-empty.
        amountRect = new RectF(0, pwdHeight, viewWidth, 2*pwdHeight);

        // 密码框
        if ( showPwdBox ) {
            // Because i is below keyLen, i % keyLen is i, i / keyLen is 0 and (i + keyLen) /
            // keyLen is 1, so all boxes share one row. Each box's left edge is inset 10 px to
            // leave a gap. Example: width 620 and keyLen 6 give boxes about 103 px wide, from y
            // 168.42 to 286.84.
            for (int i = 0; i < keyLen; i++) {
                // 设置显示密码的矩形框
                pwdRects[i] = new RectF(
                        ((i % keyLen) * width / keyLen) + XOff + 10,
                        ((i / keyLen) * pwdHeight ) + infoHeight + YOff,
                        (((i % keyLen) + 1) * width / keyLen) + XOff,
                        (((i + keyLen) / keyLen) * pwdHeight ) + infoHeight + YOff);
            }
        }

        // 循环把坐标轴分成 4*3 的九宫格
        for (int i = 0; i < this.keyCount; i++) {
            // 设置每个矩形区域，分别代表每个键盘按键
            keyRects[i] = new RectF(
                    ((i % columnCount) * viewWidth / columnCount),
                    (((i / columnCount) * keypadHeight / rowCount) + offsetY),
                    (((i % columnCount) + 1) * viewWidth / columnCount),
                    ((i + columnCount) / columnCount * keypadHeight / rowCount) + offsetY);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // temp holds the text passed to onKeyPressed: a digit, the backspace label or an empty
        // string.
        String temp = null;
        float x = event.getX();
        float y = event.getY();

        // Only ACTION_DOWN and ACTION_UP reach the redraw at the end; moves and all other actions
        // return true without touching state.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // This is recorded on press, but the key that gets acted on is looked up again at
            // release.
            pressedKey = keyAt(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Using the release point means that sliding off before lifting fires whichever key
            // lies under the finger, or nothing.
            pressedKey = keyAt(x, y);

            // Key 0 means the release landed outside every key. Input state changes only when a
            // listener is set; without one, a hit key only beeps and redraws.
            if (pressedKey != 0) {
                if ( beepEnabled )
                    Beeper.beep(0);
                // 判断按键的事件处理
                if (listener != null) {
                    // 数字按键
                    if (pressedKey >= 1 && pressedKey <= 9) {
                        // Key n shows digits[n], so the value typed is the digit drawn on that
                        // key, not n itself.
                        temp = String.valueOf(digits[pressedKey]);
                        inputCount++;
                    }
                    // 退格按键
                    else if (pressedKey == 10) {
                        // The count drops only while positive, and the buffer below shortens only
                        // while non-empty; the two stay equal in length through these branches.
                        temp = backKey;
                        if (inputCount > 0)
                            inputCount--;
                    }
                    // 0按键
                    else if (pressedKey == 11) {
                        // Key 11 carries the digit stored at index 0 of the shuffle.
                        temp = String.valueOf(digits[0]);
                        inputCount++;
                    }
                    // 确定按键
                    else {
                        // Confirm appends nothing and reports an empty string to onKeyPressed.
                        temp = "";
                    }

                    // 针对当前按钮所输入的内容来处理文本框缓冲中的内容
                    if ( clearKey.equals(temp) )                // 清除文本这按键事件
                        inputBuffer = "";
                    else if ( backKey.equals(temp) ) {           // 退格按键事件
                        if (inputBuffer.length() > 0)
                            inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
                    }
                    else if ( pressedKey < 13 ) {
                        // Reached by keys 1 to 9, 11 and 12; for key 12 temp is empty, so the
                        // buffer is unchanged.
                        inputBuffer = inputBuffer +  temp;
                    } // End if 清除、退格、输入字符事件

                    //保证输入位数不会超过设定的密码位数
                    if( inputCount > this.keyLen ) {
                        // Example with keyLen 6: a seventh digit makes the count 7 and the buffer
                        // 7 characters long, so both are cut back to 6 and that digit is dropped,
                        // and onPinCountChanged reports 6 again.
                        inputCount = keyLen;
                        inputBuffer = inputBuffer.substring(0, keyLen);
                    }

                    // 如果点击的是数字键、退格键，触发输入数量变化响应
                    if ( (pressedKey >= 1 && pressedKey <= 9) || pressedKey == 10 || pressedKey == 11)
                        listener.onPinCountChanged(inputCount);

                    // Called for every hit key, before onComplete when the key is confirm.
                    listener.onKeyPressed(this, temp);

                    // 点击了确定按键
                    if (pressedKey == 12) {
                        // Confirm zeroes the count, passes the collected digits to onComplete and
                        // then empties the buffer; with nothing typed, onComplete receives an
                        // empty string.
                        inputCount = 0;
                        onConfirm();
                        listener.onComplete(inputBuffer);
                        inputBuffer = "";
                    }
                }
                // 重置按下的按键
                pressedKey = -1;
            } else {
                pressedKey = -1;
            }
        } else {
            return true;
        }
        // 重绘
        invalidate();

        // Returning true for ACTION_DOWN is what lets this view receive the matching ACTION_UP.
        return true;
    }

    /**
     * 设置需要显示的金额
     */
    public void setAmount(String amount) {
        // onSizeChanged reads amount to decide whether to reserve the amount row, so the row is
        // reserved only at the next size change after this call.
        this.amount = amount;
    }

    public void setBeep(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
    }

    /**
     * onSizeChanged recomputes showAmount from amount, so the value set here lasts only until the
     * next size change.
     */
    public void setDispAmount(boolean disp) {
        this.showAmount = disp;
    }

    public void setDispMsg(String dispMsg) {
        this.dispMsg = dispMsg;
    }

    /**
     * onDraw reads this flag at once, but the key grid only moves at the next size change.
     */
    public void setDispPwdBox(boolean disp) {
        this.showPwdBox = disp;
    }

    public void setDispPwdInfo(boolean disp) {
        this.showPwdInfo = disp;
    }

    public void setKeyLen(int keyLen) {
        this.keyLen = keyLen;
        // The new array is filled at once when the view already has a size, else at the next
        // size change.
        this.pwdRects = new RectF[keyLen];
        if (getWidth() > 0 && getHeight() > 0)
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }

    public void setOnKeyBoardListener(OnKeyBoardListener listener) {
        this.listener = listener;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.view.View#setVisibility(int)
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);


    }
}
