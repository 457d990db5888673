/*
 * Draws a 15-key PIN pad on a five-row, three-column grid and reports presses to an
 * OnKeyBoardListener. init shuffles the ten digits once per construction, and onSizeChanged
 * computes the key rectangles. Both onDraw and the hit test keyAt read those rectangles, so layout
 * has to happen before drawing or touch handling. On finger-up, digit keys append to inputText and
 * raise pinCount up to pinLength, key 3 clears the entry, cancel clears it and calls onCancel, and
 * confirm hands the digits to onComplete and resets. Amount, message and display flags are held in
 * fields the drawing code does not read.
 */
package com.melmerio.page.widget.body.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.security.SecureRandom;
import java.util.Random;

import util.ByteCodec;

/**
 * 软键盘
 */
public class KeyBoardCCB extends View implements KeyBoardContract {
	// 固定尺寸，非零时覆盖测量结果
	private static int fixedHeight;
	private static int fixedWidth;

	private RectF[] keyRects, pinRects;
	/**
	 * Shared by all drawing; the text size and alignment set by drawTextCentered persist into
	 * later calls.
	 */
	private Paint paint;

	private float viewWidth, viewHeight;
	/**
	 * selectedKey is -1 when idle, 0 when a touch hits no key, and otherwise the 1-based key
	 * number from keyAt. keyTextSize is set in onSizeChanged.
	 */
	private int selectedKey, keyTextSize;
	private int[] randomKeys;
	/**
	 * Hex text that init passes through ByteCodec.hexToBytes and BitmapFactory to get the bitmap
	 * drawn on key 3.
	 */
	private String imageData = "89504E470D0A1A0A0000000D494844520000003B00000024080600000037A542FD0000000473424954080808087C0864880000086A494441546881D559ED73545719FFFDCEBD3759B24D4836402204024BDE20D94426404B6BEDE2D4D80CEE4E6258A73440B54E6DFBA1FACD0FFE07EA8CE34CBF68A7B54CA95558933A2266889649A5E3387622A394CD4B43584B20A5BC24D94DB2C9EEBDE7F14316061112B2BBA9FAFB78EF39E7797EE73CE739CF0B9125F6EFDFFFB28874027838DBB5561A66A61383C1E07AC3301E1391A7007873A8D38A81994C4A13FD22C983001E21592C221300CE034892D439D5320388884172B58878499602199C6C4B4B8B3B2F2FEF3111791AC03E001AC00D921F00F8A9D63A06C0CEA9E6194044F201D4933C0C60F96443A1509ED6FACB5AEB8324BF945E748EE449A5D4EB53535367E3F1B8CECFCF97DCABBF3CB8DDEE552E97CB129118B960C00F4CB6BDBDBDD4B6ED5D4AA96749EE161117C919006F017807C0B9DEDEDE9995517DF9088542741C278905CB03F08064DBDBDB4B4564B752AA13C0E3008A008C89C85F44E4B8D6FA6F5D5D5D532BA376EEB02459BFDFEF524AED10910E92070008804F49BE07E047A954EAE2891327663390CDF45A2B3DE736D4623FFD7EBFE9F1789A45E430808EF4E7190061C7715E514A7D74E2C489C472853637375BA150C8B55C5D0F1D3A54E0F7FB337E2E8DFBFD686D6D2D72BBDD8D8661BC40F289B4FB9E00704444DE314DF3C37038BC6CA281406093C7E3692519AAA9A9895754544C8F8E8ECE2F3627180CD63634340453A954BBDBED9EABAFAFBF16894416F5F8F5F5F596885400789CA417B8CFC90683C14297CBD5689AE63322D22222E522F23180DF28A58ED9B67D361C0E4F2F97280098A6F928C90E11E9340CE3507171F18EB6B6B6E2FB8DEFE8E8A8B62CEB2900CF8A48A788ECD55A576624FBEE0FCDCDCD16805A920100CF03B0485E05D0A794FAE1F4F4F4A59E9E9E454F62097C5E446A489603F8B6D61A22E2F8FDFE0FFAFAFAE66E0D0A8542462C165B2D22419221003B492600546BAD3703185CAEE0BB4FD6D8B06183D7B2AC43E9C7380FC0B488FC4A6BFDCAE8E8E83F7B7A7A9299F30492C9E4AB247F01603C2DFF80699ACF793C9EE63BEF632C165BE776BB5F24D909A04944E200DED55A1F9B9999399389ECDB8B8742A155F3F3F39B0CC37809400B806211B94EF2886DDBBF4D241223FDFDFDA96C880240341A1DABAAAA3A699AA62322CF935C2F227B01182525256C6B6BFB90E4E7007C95644844B692BC01E07DADF5EB8EE3FC23D3F7DC04803D7BF6AC4AA552B5966505010444A49CE42592EF8AC8F144223194AB80E1FCF9F34997CB35E8F57A138EE31401D847B25A445A482648BE0F6023803600F500AE89C87B24C38944E24FD95C21D3EFF79B4545459B487E05C07701B8017C2A22A7B5D63FB02CEB4A6F6F6F56A67B37FAFBFB535EAFF7E2FCFCFC8F5D2E1701B491AC06F09C883C0A6015C9CD0066019C11915F767777FF2E5BB9A6C7E3D940F299B4A72B223945F26DADF55B939393637D7D7D2B12D487C36107C054201078D534CD49922F92AC04504D52019802F047DBB67F363737F7D75CC854245F02F024800A9236806E113965DBF6E84A11BD037A7474F413A5D44500630084643E000B404244FEAE94FA385757E8BE1194CBE5FA2C3217D6D5D555A79FA2D52242004900A9748A5665184655201058930B61C6B66DDB3E02500C60338012005B48C61CC7192B2F2FBF198D46572411F7FBFDE6AE5DBB4A45E430C9AF036820392B2297D38EAA94E40E0036C91B3E9F6F7CA9A8E94EDC2B8232CACACA662CCB1A2339AB94DA09E021925B4896E4E7E79FF3F97CB39148C4C931573635356D1091EF90FC5AFA6463004E02F8098011925E112901B095642180EB05050597C6C7C71F68F3EF49361A8D6A8FC733EB76BB279552936921EB48AE514AADD75A8F6DDCB83176E1C285ACDFD85B443B3A3A7C4AA903243BB060515701F42AA55E4B2693674DD3BCACB5BE49B292A487E43A00EB0A0B0B276A6A6AA687868696BCC3F7240B00636363B6CFE79B9A9F9FBF6C18C66A926B016C12912D245386614CD5D4D4DC181E1ECE9A703018DCA1940A90DC2F227524AF923C4DF258341A3DD3D7D7375D56563659505070452945001E11D908609352CAAD949AAEABABBB393838B828E1FB9205804824623735354D88C8A88878486E4D936E504A25485E76BBDD37C7C7C7B3725CDBB76FFF9652AA0D4023C91911F9BD52EAEDAEAEAE3FDC32D16834AA070606E2CDCDCDFDB66D970028C3C26BD1A4948A29A52E4522914BCB25FB6FDE381C0E3BD168F4826DDB6F8AC89B0092225208E069A5D4CB5EAFB7B2B5B5352F1BB2002E61212A9A00F06BA5D46B24FF7C8F71FAE8D1A3B35AEB3700BC417218C0747AEECD4C04FF473E3B3E3EAE6B6B6BE3E9E0620E0B776A0D000F80F54AA92B3E9F6F2A1289641455555757C7945257010C90EC564A0D2C962E363434241CC799109111113907E0742291B8303232B268D8B8A819DF89A1A1A1E4962D5B26497E62188687E41A9215003693B46DDB9E6A6C6CBC9909E1E1E1E1C9DADADA2B2447BABBBB072291C8DC62E3239188F87CBEC9783C3E6A9AE6C8ECECECC553A74E2D994BDF8BECA245F27459E661002F0008902C0210D75A1F1191A396659D0B87C3296451175A298442A1558EE33C02E0FB249F041629CB000B8EA2ACACEC5A4141C1044953447690B4006C564AAD1191C1AAAAAAE95C78E95CE381CDF84E44A351BBAEAE6E8A648C0BD5E60A922522E201E0350CE36A4343C3442412C9A67A917364441600060707135555551396655D1791B55868279493DC0A40938C5756565E5BCA697C9658F69DBD1BA15028CF719C7D00BE49722F808700CC88C87111F9F9CCCCCCFF5AFB63B7887CEF56AB66D95DBC969616776161E13E11E9241944BAB105E076632B9D2AFE572122F9246F35B6760259B42C2DCB7A02C0412C34A1FF2F5A961991056E13FE02806F6061E7D6E646CD95C30339A87B616868283E3030707EFBF6EDA522B291E4865C2AB612F817CC27EA370E96B2450000000049454E44AE426082";

	private byte[] imageBytes;
	private Bitmap imageBitmap;

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	/**
	 * Builds a permutation of 0 to 9. Slots start at 0, so a drawn 0 always matches the
	 * still-empty current slot and is rejected, except the first 0 drawn, which leaves its slot at
	 * the default 0. Any other digit is kept only if no slot holds it yet. Key 14 shows element 0
	 * and keys 4 to 12 show elements 1 to 9, so each digit appears exactly once.
	 */
	private int[] getRandomNum() {
		Random random = new SecureRandom();
		int[] result = new int[10];
		boolean flag, flag2 = true, unique = false;
		int temp;
		for (int c = 0; c < 10; c++) {
			flag = true;
			while (flag) {
				temp = random.nextInt(10);
				// 第一次抽到0时保留该位置默认的0
				if (temp == 0 && flag2) {
					flag = false;
					flag2 = false;
				}
				for (int key : result) {
					if (temp == key) {
						unique = false;
						break;
					}
					// unique ends true only when the scan finishes without a match.
					unique = true;
				}
				if (unique) {
					result[c] = temp;
					break;
				}
			}
		}
		return result;
	}

	private final String backLabel = "<", clearLabel = "C", confirmLabel = "确认", cancelLabel = "取消";
	/**
	 * Keys are numbered 1 to 15 in row-major order over the 5 by 3 grid; keys 1 and 2 share the
	 * two-column display cell.
	 */
	private int keyCount = 15, rowCount = 5, columnCount = 3;
	private String inputText = "";
	private int pinCount = 0;
	/**
	 * Upper bound on pinCount and on the length of inputText; setKeyLen changes it.
	 */
	private int pinLength = 6;
	private String amount = "";
	private String dispMsg = "";
	private int pendingCount = 0;
	private int spareCount = 0;
	private boolean dispPwdBox = true, dispAmount = true, dispPwdInfo = true;
	private OnKeyBoardListener listener;
	private int backgroundColor, textColor, borderColor;

	private Context context = null;

	private int textSizeOffset = 10;

	public KeyBoardCCB(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public KeyBoardCCB(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Returns the 1-based number of the first rectangle that strictly contains the point, or 0 if
	 * none does. A point exactly on an edge counts as no key. Because rectangles 1 and 2 coincide,
	 * the display cell always reports 1.
	 */
	private int keyAt(float x, float y) {
		for (int i = 0; i < keyRects.length; i++) {
			if (x > keyRects[i].left && y < keyRects[i].bottom && x < keyRects[i].right && y > keyRects[i].top) {
				return i + 1;
			}
		}
		return 0;
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.MONOSPACE);

		selectedKey = -1;
		keyRects = new RectF[keyCount];
		pinRects = new RectF[pinLength];
		backgroundColor = Color.parseColor("#f8f7fa");
		borderColor = Color.parseColor("#939393");
		textColor = Color.parseColor("#000000");
		inputText = "";
		pinCount = 0;
		// A new digit order is drawn each time the view is constructed.
		randomKeys = getRandomNum();

		this.imageBytes = ByteCodec.hexToBytes(imageData);
		this.imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

	}

	/**
	 * Font metrics come from the paint's current text size, which in onDraw was last set by key
	 * 2's label. The bitmap is centred horizontally, and its bottom sits on the baseline that a
	 * centred line of text would use.
	 */
	private void drawBitmapCentered(Canvas canvas, Bitmap bitmap, RectF clientRect, int fontSize) {
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();

		int bitmapHeight = bitmap.getHeight();
		int bitmapWidth = bitmap.getWidth();

		float centerY = (clientRect.bottom - clientRect.top - fontMetrics.bottom) + fontMetrics.top;

		float baseline = clientRect.top + centerY / 2 - fontMetrics.top;
		float x = clientRect.centerX() - bitmapWidth / 2;
		int y = (int) (baseline);
		y = y - bitmapHeight;
		canvas.drawBitmap(bitmap, x, y, paint);
	}

	private void drawTextCentered(Canvas canvas, String text, RectF clientRect, int fontSize) {
		paint.setTextSize(fontSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();

		// Centres the text line vertically. With height 100, metrics top -40 and bottom 10,
		// centerY is 50 and the baseline is top + 25 + 40 = top + 65, so the 50-pixel line spans
		// top+25 to top+75.
		float centerY = (clientRect.bottom - clientRect.top - fontMetrics.bottom) + fontMetrics.top;

		float baseline = clientRect.top + centerY / 2 - fontMetrics.top;
		int y = (int) (baseline);
		canvas.drawText(text, clientRect.centerX(), y, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroundColor);

		// The loop runs over 1-based key numbers; rectangle i-1 belongs to key i.
		for (int i = 1; i <= keyCount; ++i) {
			// Key 15 (confirm) is filled blue and gets white text; every other key is white.
			if (i == 15) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.parseColor("#2144f4"));
				canvas.drawRect(keyRects[i - 1], paint);
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.parseColor("#ffffff"));
				canvas.drawRect(keyRects[i - 1], paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.parseColor("#939393"));
			canvas.drawRect(keyRects[i - 1], paint);

			// 设置绘制文字属性
			if (i == 15) {
				paint.setColor(Color.parseColor("#ffffff"));
			} else {
				paint.setColor(textColor);
			}

			// Keys 4 to 12 show randomKeys[1] to [9] and key 14 shows randomKeys[0]. Key 1 gets
			// only its frame, and key 2 then draws over the same cell.
			if (i > 3 && i <= 12) {
				drawTextCentered(canvas, randomKeys[i - 3] + "", keyRects[i - 1], keyTextSize);
			}
			if (i == 3) {
				drawBitmapCentered(canvas, this.imageBitmap, keyRects[i - 1], keyTextSize);
			}
			if (i == 13) {
				drawTextCentered(canvas, cancelLabel, keyRects[i - 1], keyTextSize - textSizeOffset);
			} else if (i == 14) {
				drawTextCentered(canvas, randomKeys[0] + "", keyRects[i - 1], keyTextSize);
			} else if (i == 15) {
				drawTextCentered(canvas, confirmLabel, keyRects[i - 1], keyTextSize - textSizeOffset);
			} else if (i == 2) {
				// Shows one asterisk per entered digit; with none, or with a count above
				// pinLength, the prompt is shown instead.
				if (pinCount > 0 && pinCount <= pinLength) {
					String temp = "";
					for (int c = 1; c <= pinCount; c++) {
						temp += "*";
					}
					drawTextCentered(canvas, temp, keyRects[i - 1], keyTextSize - textSizeOffset);
				} else {
					drawTextCentered(canvas, "请输入密码", keyRects[i - 1], keyTextSize - textSizeOffset);
				}
			}
		}
	}

	/**
	 * Called on confirm; drops the amount and its display flag.
	 */
	private void clearAmount() {
		dispAmount = false;
		amount = "";
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// If either static size is nonzero, both measured dimensions are replaced, so a zero
		// partner yields a zero dimension.
		if (fixedWidth != 0 || fixedHeight != 0) {
			setMeasuredDimension(fixedWidth, fixedHeight);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;

		super.onSizeChanged(w, h, oldw, oldh);
		viewHeight = h;
		// Key text is a tenth of the view height; 500 px gives 50, and with the offset of 10,
		// labels are drawn at 40.
		keyTextSize = (int) (viewHeight / 10);
		float startY = 0;

		for (int i = 0; i < keyCount; i++) {
			// Rectangle i covers column i%3 and row i/3, using integer division; i=4 gives left
			// w/3, top h/5, right 2w/3, bottom 2h/5. Indexes 0 and 1 both get (0, 0, 2w/3, h/5).
			if (i != 0 && i != 1) {
				// 常规按钮
				keyRects[i] = new RectF(i % columnCount * viewWidth / columnCount, i / columnCount * viewHeight / rowCount + startY, (i % columnCount + 1) * viewWidth / columnCount, (i + columnCount) / columnCount * viewHeight / rowCount + startY);
			} else {
				// 输入显示区占两个单位宽度
				keyRects[i] = new RectF(0 % columnCount * viewWidth / columnCount, 0 / columnCount * viewHeight / rowCount + startY, (0 % columnCount + 1) * viewWidth / columnCount * 2, (columnCount + 0) / columnCount * viewHeight / rowCount + startY);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float _x = event.getX(), _y = event.getY();
		String keyword = "";
		// The key is decided by where the finger lifts; the down position only sets selectedKey in
		// between. Other actions return without a redraw.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			selectedKey = keyAt(_x, _y);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			selectedKey = keyAt(_x, _y);
			// Without a listener, a touch changes nothing except the redraw.
			if (selectedKey != 0 && listener != null) {

				// Keys 4 to 12 enter the digit drawn on them, the same lookup onDraw uses.
				if (selectedKey >= 4 && selectedKey <= 12) {
					keyword = randomKeys[selectedKey - 3] + "";
					pinCount++;
					inputText += keyword;
					listener.onPinCountChanged(pinCount);
				} else if (selectedKey == 3) {
					pinCount = 0;
					keyword = backLabel;
					inputText = "";
				} else if (selectedKey == 14) {
					keyword = randomKeys[0] + "";
					pinCount++;
					inputText += keyword;
					listener.onPinCountChanged(pinCount);
				} else if (selectedKey == 13) {
					pinCount = 0;
					inputText = "";
					listener.onCancel();
				}
				// Past pinLength, the count is clamped and the newest digit is cut off; with
				// length 6, a seventh digit leaves only the first six.
				if (pinCount > pinLength) {
					pinCount = pinLength;
					inputText = inputText.substring(0, pinCount);
				}
				// Every hit key is reported; the display cell, cancel and confirm send an empty
				// label.
				listener.onKeyPressed(this, keyword);
				// Confirm passes inputText to onComplete before clearing it; pinCount is already 0
				// by then.
				if (selectedKey == 15) {

					pinCount = 0;
					clearAmount();
					listener.onComplete(inputText);
					inputText = "";
				}

			}
			// Resets to idle so the next gesture starts fresh.
			selectedKey = -1;
		} else {
			return true;
		}

		invalidate();
		return true;
	}

	/**
	 * 设置金额
	 *
	 * @param amount 金额字符串
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * 设置是否显示金额
	 *
	 * @param dispAmount 是否显示金额
	 */
	public void setDispAmount(boolean dispAmount) {
		this.dispAmount = dispAmount;
	}

	/**
	 * 设置输入提醒信息
	 *
	 * @param msgstring 提醒信息
	 */
	public void setDispMsg(String msgstring) {
		this.dispMsg = msgstring;
	}

	/**
	 * 设置是否显示密码框
	 *
	 * @param dispPwdBox 是否显示密码框
	 */
	public void setDispPwdBox(boolean dispPwdBox) {
		this.dispPwdBox = dispPwdBox;
	}

	/**
	 * 设置是否显示密码信息
	 *
	 * @param dispPwdInfo 是否显示密码信息
	 */
	public void setDispPwdInfo(boolean dispPwdInfo) {
		this.dispPwdInfo = dispPwdInfo;
	}

	/**
	 * Sets the length of input.
	 *
	 * @param length - the maximum number of chars to be input
	 */
	public void setKeyLen(int length) {
		// pinRects is reallocated to the new length; pinLength now bounds the count and the
		// asterisk display.
		pinLength = length;
		pinRects = new RectF[length];
	}

	/**
	 * Returns the length of key.
	 *
	 * @return the maximum number of chars to be input
	 */
	public int getKeyLen() {
		return pinLength;
	}

	/**
	 * Registers callback method.
	 *
	 * @param listener - the keyboard listener
	 */
	public void setOnKeyBoardListener(OnKeyBoardListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the amount.
	 *
	 * @return the amount
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * Returns the message.
	 *
	 * @return the message
	 */
	public String getDispMsg() {
		return dispMsg;
	}

}
