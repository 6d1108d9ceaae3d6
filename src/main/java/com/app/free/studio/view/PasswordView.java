/*
 * Shows the lock-screen unlock input, either a ten-key PIN pad painted directly on the canvas or a
 * pattern grid, picked once in onFinishInflate from the stored lock type. In PIN mode,
 * onTouchEvent maps a touch to a key using the geometry set in onFinishInflate and onSizeChanged
 * (centre, spacing, radius). It adds the key's label on release, lights a step dot and compares a
 * full input with the stored password. A mismatch starts a shake, and the input is cleared only
 * when the shake ends. A correct PIN or pattern posts SuccessCheckRunnable after 200 ms, which
 * reads the pending flags and calls the LockManagerView, so setLockManager must be called before
 * any input can succeed.
 */
package com.app.free.studio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.crop.util.DensityUtils;
import com.app.free.studio.customer.PageSwitcher;
import com.app.free.studio.customer.PagerHost;
import com.app.free.studio.libs.Native;
import com.app.free.studio.libs.FontHelper;
import com.app.free.studio.lockscreen.R;
import com.app.free.studio.lockscreen.SettingsHelper;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click, animation and pattern listener: clicks edit or leave the PIN entry, the
 * end of the shake animation resets it, and pattern callbacks check a drawn pattern.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener,
		Animation.AnimationListener, LockPatternView.PatternListener {

	/**
	 * Size factor from key_pin_size, default 1; it multiplies key radius, spacing, text sizes,
	 * step dots and photo sizes.
	 */
	private float scale;

	/**
	 * Label for each keypad position, indexed by position (0 is the bottom key, 1 to 9 run row by
	 * row from the top left); the label is what gets appended to the input and compared with the
	 * password.
	 */
	private String[] digits;
	private TextView cancelView;

	/**
	 * Stored PIN; a full input is compared against it as a plain string.
	 */
	private String password;
	/**
	 * Count of entered characters, kept equal to input's length and capped at stepIds.length.
	 */
	private int inputCount;

	/**
	 * Step-dot ids in use; its length is the input limit.
	 */
	private int[] stepIds;

	private final int[] digitButtonIds = { R.id.pin_btn0, R.id.pin_btn1,
			R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5,
			R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9 };

	private final int[] fourStepIds = { R.id.pin_step_1, R.id.pin_step_2,
			R.id.pin_step_3, R.id.pin_step_4 };

	private final int[] sixStepIds = { R.id.pin_step_1, R.id.pin_step_2,
			R.id.pin_step_3, R.id.pin_step_4, R.id.pin_step_5, R.id.pin_step_6 };

	private LinearLayout stepGroup;

	/**
	 * Step dots in entry order; dot n-1 is lit when the n-th character is entered.
	 */
	private ArrayList<ImageView> stepImages = new ArrayList<ImageView>();

	private StringBuffer input = new StringBuffer();

	private Animation shakeAnim;

	private Vibrator vibrator;

	private Context context;

	private LockPatternView patternView;

	private LockManagerView lockManager;

	private PatternUtils patternChecker;

	/**
	 * Read by SuccessCheckRunnable when an input is accepted; they pick which LockManagerView call
	 * follows.
	 */
	private boolean pendingLock;
	private boolean pendingWait;
	private boolean pendingNext;
	private boolean pendingRetry;
	private boolean pendingPattern;
	/**
	 * True for photo style 1, where a key that has a photo gets no ring at all.
	 */
	private boolean photoFillOnly;

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PasswordView(Context context) {
		super(context);
		this.context = context;
	}

	private int letterBaseline;
	private float letterGap, textPadding;

	/**
	 * Set only in PIN mode; gates the custom drawing in dispatchDraw and the geometry in
	 * onSizeChanged.
	 */
	private boolean ready;
	/**
	 * When true the labels come from SettingsHelper.createDigits instead of 0 to 9 in order.
	 */
	private boolean numberMode;
	private int centerX, centerY;

	private int digitBaseline;
	/**
	 * Half a key's size in pixels; replaced in onFinishInflate by half of pin_r_btn_size times
	 * scale.
	 */
	private int radius = 115;
	/**
	 * Backdrop alpha from setBackgroundAlpha; ring cut-outs are drawn only from 0.5 upward.
	 */
	private float alpha;
	private Paint digitPaint = new Paint(), letterPaint = new Paint(),
			photoPaint = new Paint();
	/**
	 * A 1x1 black bitmap made in onSizeChanged and stretched over the whole view as the dimmed
	 * backdrop.
	 */
	private Bitmap blurBitmap;
	private Paint maskPaint = new Paint();
	private float letterYOffset;

	/**
	 * Static, so it is loaded once and shared by every instance; entry n-2 is drawn under digit n.
	 */
	private static String[] letters = null;
	private boolean drawLetters;
	/**
	 * Filled by loadPhotos under the keys "0" to "9"; only keys with a loadable file get an entry.
	 */
	private HashMap<String, Bitmap> photoCache = new HashMap<String, Bitmap>();

	private Paint backgroundPaint = new Paint();

	private int ringColor = 0x55ffffff;
	/**
	 * Colour of the pressed-key highlight; equal to ringColor unless photo style 2 or higher sets
	 * both.
	 */
	private int pressedRingColor = ringColor;
	private Paint ringPaint = new Paint();
	private int strokeWidth = 3;
	/**
	 * Posted 200 ms after a correct PIN or pattern; removeCallbacks before each post keeps at most
	 * one pending.
	 */
	private Runnable checkRunnable = new SuccessCheckRunnable();
	/**
	 * Posted on patternView 2 s after a wrong pattern to wipe it; onInterceptTouchEvent cancels it
	 * when a new touch starts.
	 */
	private Runnable clearRunnable = new Runnable() {
		public void run() {
			patternView.clearPattern();
		}
	};

	/**
	 * Reads settings once after inflation and sets up one of two modes: lock type 1 builds the
	 * painted PIN pad, any other type shows the pattern grid and hides the keypad. The mode stays
	 * fixed, because both touch handlers branch on whether patternView is null.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Text colour shared by the cancel, prompt, emergency and pattern labels.
		int defaultColor = SettingsHelper.getInt(context, "key_pin_pattern_color",
				Color.WHITE);

		TextView enterPasscode = (TextView) findViewById(R.id.enter_passcode);

		if (SettingsHelper.getLockType(context) == 1)// pin
		{
			// key_enable_wake defaults to true on KitKat and later; the view gets a hardware layer
			// only when that setting is off and the platform is Honeycomb or later.
			if (!SettingsHelper.getBoolean(context, "key_enable_wake",
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				this.setLayerType(View.LAYER_TYPE_HARDWARE, null);

			numberMode = SettingsHelper.getBoolean(context, "key_number", false);

			if (numberMode) {
				digits = SettingsHelper.createDigits(10);
			} else {
				digits = new String[] { "0", "1", "2", "3", "4", "5", "6",
						"7", "8", "9" };
			}

			stepGroup = (LinearLayout) findViewById(R.id.pin_step_group);

			cancelView = (TextView) findViewById(R.id.cancel);
			cancelView.setOnClickListener(this);

			cancelView.setTextColor(defaultColor);
			enterPasscode.setTextColor(defaultColor);

			FontHelper.applyFont(context, "key_pin_pattern_font", cancelView, false);
			FontHelper.applyFont(context, "key_pin_pattern_font", enterPasscode, false);

			scale = SettingsHelper.getFloat(context, "key_pin_size", 1f);

			boolean scaleSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

			password = SettingsHelper.getString(context, "key_password", "");
			// A four-character password gets four dots; any other length, an empty one included,
			// gets six.
			stepIds = (password.length() == 4 ? fourStepIds : sixStepIds);

			ImageView step;

			int defaultSize = getResources().getDimensionPixelSize(
					R.dimen.pin_setup_size);

			for (int i = 0; i < stepIds.length; i++) {
				step = (ImageView) findViewById(stepIds[i]);

				// Six dots are resized through layout params; four dots are scaled in place, or
				// before Honeycomb sized to 15 dp times scale.
				if (password.length() == 6) {
					ViewGroup.LayoutParams params = step.getLayoutParams();

					params.height = (int) (defaultSize * scale);
					params.width = (int) (defaultSize * scale);
					step.setLayoutParams(params);
				} else {
					if (scaleSupported) {
						step.setScaleX(scale);
						step.setScaleY(scale);
					} else {
						ViewGroup.LayoutParams param = step.getLayoutParams();
						param.width = (int) (DensityUtils.dpToPx(context, 15f) * scale);
						param.height = param.width;
					}
				}
				step.setVisibility(View.VISIBLE);
				stepImages.add(step);
			}

			int digitColor = SettingsHelper.getInt(context, "key_pin_num_color", Color.WHITE);

			int defaultBtn = (int) (getContext().getResources()
					.getDimensionPixelSize(R.dimen.pin_r_btn_size) * scale);

			float textSize = getContext().getResources().getDimensionPixelSize(
					R.dimen.pin_passcode_text_size)
					* scale;

			blurAllowed = SettingsHelper.isBlurAllowed(context);

			ready = true;
			SettingsHelper.refresh();

			// The cut-out effect needs both the user setting and blurAllowed.
			blurEffect = SettingsHelper.getBoolean(context, "key_blur_effect", true)
					&& blurAllowed;

			if (!ready) {

				CutView.configure(SettingsHelper.getBoolean(context, "key_enable_pin_photo",
						true), SettingsHelper.getInt(context, "key_default", 2), true,
						true, true);

				findViewById(R.id.password_group).setVisibility(View.VISIBLE);

				for (int i = 0; i < 10; i++) {
					CutView btn = (CutView) findViewById(digitButtonIds[i]);

					ViewGroup.LayoutParams param = btn.getLayoutParams();

					param.height = defaultBtn;
					param.width = defaultBtn;

					btn.setScale(scale);
					btn.setOnClickListener(this);
					btn.setDigitColor(digitColor);

					if (numberMode) {
						btn.setDigit(digits[i]);
					} else {
						btn.setDigit(i + "");
					}
				}
			} else {

				int defaultDigit = getContext().getResources()
						.getDimensionPixelSize(R.dimen.pin_r_btn_size);

				int defaultPadding = getContext().getResources()
						.getDimensionPixelSize(R.dimen.pin_left_right_padding);

				// Ring width comes from resources here; the letters further down are drawn only
				// when it exceeds 3.
				strokeWidth = getResources().getInteger(R.integer.stroke_width);

				if (SettingsHelper.getBoolean(context, "key_enable_pin_photo", true)) {
					// Photos are sized to fit inside the ring: key diameter minus the stroke
					// width, before scaling.
					loadPhotos(defaultDigit - strokeWidth);

					// Style 2 or more takes a custom ring colour, style 1 drops the rings behind
					// photos, and style 0 keeps the default rings.
					int photoStyle = SettingsHelper.getInt(context, "key_default", 0);

					if (photoStyle >= 2) {

						ringColor = SettingsHelper.getInt(context,
								"key_photo_color", 0xaaffffff);

						// The pressed alpha is capped at 0xaa and the colour channels kept. Example:
						// 0xffff0000 becomes 0xaaff0000, and 0x55ff0000 stays as it is.
						pressedRingColor = (Math.min(Color.alpha(ringColor), 0xaa) << 24)
								| (ringColor & 0xffffff);
					}
					photoFillOnly = photoStyle == 1;
				}

				// Halving is integer and happens before scaling: with pin_r_btn_size 150 and scale
				// 0.8, radius is 75 * 0.8 = 60.
				radius = (int) ((defaultDigit / 2) * scale);

				// Centre-to-centre distance between keys, a diameter plus the scaled padding: 120
				// + 32 = 152 with padding 40 at scale 0.8.
				spacing = radius * 2 + (int) (defaultPadding * scale);

				LayoutParams pParams = (LayoutParams) stepGroup.getLayoutParams();

				// Pulls the step dots down as the pad shrinks and leaves them as they are at scale
				// 1. Example: margin 100, key 150, padding 40, scale 0.8 gives 80 - 265 * 0.2 =
				// 27.
				pParams.bottomMargin = (int) (pParams.bottomMargin
						* scale - (defaultDigit * 1.5 + defaultPadding)
						* (1 - scale));

				stepGroup.setLayoutParams(pParams);

				// Used with a DST_OUT mode in dispatchDraw to cut ring shapes out of the backdrop.
				maskPaint = new Paint();
				maskPaint.setStyle(Paint.Style.STROKE);
				maskPaint.setStrokeWidth(strokeWidth);
				maskPaint.setAntiAlias(true);

				ringPaint.setColor(ringColor);
				ringPaint.setStyle(Paint.Style.STROKE);
				ringPaint.setStrokeWidth(strokeWidth);
				ringPaint.setAntiAlias(true);

				digitPaint.setAntiAlias(true);
				digitPaint.setSubpixelText(true);
				digitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				digitPaint.setTextAlign(Paint.Align.CENTER);
				digitPaint.setColor(digitColor);
				digitPaint.setTextSize(textSize);
				FontHelper.applyPaintFont(context, "key_pin_num_font", digitPaint, true,
						false);

				Paint.FontMetrics metrics = digitPaint.getFontMetrics();

				// A quarter of the line height shifts each digit down so its middle sits near the
				// ring centre; the height is rounded up, then divided as an integer, so a height
				// of 41.3 gives 42 / 4 = 10.
				digitBaseline = (int) Math.ceil(metrics.bottom - metrics.top);
				digitBaseline = digitBaseline / 4;

				if (strokeWidth > 3) {
					if (SettingsHelper.getBoolean(context, "key_draw_let", true)) {

						if (letters == null) {
							letters = Native.getIntLet().split(",");
						}

						drawLetters = true;
						letterPaint.setAntiAlias(true);
						letterPaint.setSubpixelText(true);

						letterPaint.setStyle(Paint.Style.FILL_AND_STROKE);
						letterPaint.setTextAlign(Paint.Align.CENTER);
						letterPaint.setColor(digitColor);

						// 11 sp is rounded to whole pixels before scaling: with scaledDensity 3
						// that is 33 px, then 26.4 px at scale 0.8.
						float letterSize = (int) (11 * getContext()
								.getResources().getDisplayMetrics().scaledDensity + 0.5f)
								* scale;
						letterPaint.setTextSize(letterSize);
						FontHelper.applyPaintFont(context, "key_pin_num_font", letterPaint,
								true, true);

						metrics = letterPaint.getFontMetrics();

						letterGap = DensityUtils.dpToPx(context, 10f) * scale;
						letterBaseline = (int) Math.ceil(metrics.bottom
								- metrics.top);
						letterBaseline = letterBaseline / 4;
						// drawDigit also lifts each digit by this much to make room for its
						// letters; it stays 0 when letters are off.
						textPadding = DensityUtils.dpToPx(context, 5f) * scale;
						// Letters sit two letter quarter-heights plus a 10 dp gap below the digit
						// baseline.
						letterYOffset = letterBaseline * 2 + letterGap;
						photoPaint.setAntiAlias(true);
						photoPaint.setSubpixelText(true);
						photoPaint.setTextAlign(Paint.Align.CENTER);
					}
				}
			}

			// vibrator stays null when vibration is off, and shakeError then skips it.
			if (SettingsHelper.isVibrateEnabled(context))
				vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);

			// Converts the current pixel size back to sp and scales it, so the labels follow
			// key_pin_size.
			enterPasscode.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					DensityUtils.pxToSp(getContext(), enterPasscode.getTextSize()) * scale);

			cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					DensityUtils.pxToSp(getContext(), cancelView.getTextSize())
							* scale);

			findViewById(R.id.lock_pattern_view).setVisibility(View.GONE);

			try {
				// The emergency label appears only with blurAllowed, a telephony feature and
				// key_eme set; any error here is logged and the PIN pad still works.
				if (blurAllowed
						&& getContext().getPackageManager()
								.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
						&& SettingsHelper.getBoolean(context, "key_eme", false)) {
					TextView emeView = (TextView) findViewById(R.id.eme);
					emeView.setVisibility(View.VISIBLE);
					emeView.setTextColor(defaultColor);
					FontHelper.applyFont(context, "key_pin_pattern_font", emeView,
							false);

					emeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.pxToSp(
							getContext(), emeView.getTextSize())
							* scale);

					emeView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Relies on setLockManager having been called first.
							lockManager.onEmergency(true);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// Pattern mode: a non-null patternView makes both touch handlers hand events to the
			// grid.
			findViewById(R.id.lock_pattern_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.pattern_cancel).setOnClickListener(this);
			patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					patternView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			findViewById(R.id.pin_keypad).setVisibility(View.GONE);

			patternView.setOnPatternListener(this);

			patternView.setVibrateEnabled(SettingsHelper.isVibrateEnabled(context));

			patternChecker = new PatternUtils(context);

			// Starts blank in Correct mode; onPatternDetected switches to Wrong after a failed
			// check.
			patternView.clearPattern();
			patternView.setDisplayMode(LockPatternView.PatternDisplayMode.Correct);

			// The drawn path is shown only when key_pattern_insivible is false.
			if (!SettingsHelper.getBoolean(context, "key_pattern_insivible", true)) {
				patternView.setPathVisible(true);
			}

			((TextView) findViewById(R.id.pattern_cancel))
					.setTextColor(defaultColor);

			((TextView) findViewById(R.id.pattern_wrong_text))
					.setTextColor(defaultColor);

			FontHelper.applyFont(context, "key_pin_pattern_font",
					(TextView) findViewById(R.id.pattern_cancel), false);
			FontHelper.applyFont(context, "key_pin_pattern_font",
					(TextView) findViewById(R.id.pattern_wrong_text), false);
		}
	}

	/**
	 * In pattern mode, stops the parent from intercepting while a finger is down, so a drag across
	 * the grid is not taken as a page swipe, and releases it on up or cancel. It never intercepts
	 * by itself; it returns the superclass result.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		try {
			if (patternView != null)
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// A new touch hides the wrong-pattern text and cancels a pending clear, so the
					// pattern being drawn is not wiped.
					findViewById(R.id.pattern_wrong_text).setVisibility(
							View.INVISIBLE);
					getParent().requestDisallowInterceptTouchEvent(true);
					patternView.removeCallbacks(clearRunnable);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * In PIN mode the keys are not child views, so this maps touches onto the painted grid. A key
	 * is entered on release rather than on press, and only if the press landed on a key.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		try {
			if (patternView != null)
				return patternView.onTouchEvent(event);

			float x = event.getX();
			float y = event.getY();

			// Bounding box of the whole pad: one spacing left, right and up from the centre, two
			// down for the 0 row, plus a radius. Example: centre (300, 400), spacing 130, radius
			// 50 gives x 120 to 480 and y 220 to 710.
			int inputStartX = centerX - spacing - radius;
			int inputStartY = centerY - spacing - radius;

			int inputEndX = centerX + spacing + radius;
			int inputEndY = centerY + spacing * 2 + radius;

			boolean onLeftSide;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (x > inputStartX && x < inputEndX && y > inputStartY
						&& y < inputEndY) {
					// Middle column (2, 5, 8, 0), tested row by row; taps between circles match
					// nothing and leave pressedDigit null.
					if (x >= centerX - radius && x <= centerX + radius) {
						if (y <= centerY - spacing + radius) {
							pressedDigit = digits[2];
						} else if (y >= centerY + spacing * 2 - radius) {
							pressedDigit = digits[0];
						} else if (y >= centerY - radius && y <= centerY
								+ radius) {
							pressedDigit = digits[5];
						} else if (y >= centerY + spacing - radius
								&& y <= centerY + spacing + radius) {
							pressedDigit = digits[8];
						}

					} else if (x <= inputStartX + radius * 2
							|| x >= inputEndX - radius * 2) {
						// Left or right column. With the example above, x 150 is left of 220 and y
						// 300 is within the top row (up to 320), so digits[1] is pressed.
						onLeftSide = x <= inputStartX + radius * 2;
						// The 7/9 band is tested before the wide 4/6 band, so the gaps above and
						// below the 4/6 row fall to 4 or 6; taps beside the 0 key match nothing.
						if (y <= inputStartY + radius * 2) {
							pressedDigit = onLeftSide ? digits[1] : digits[3];
						} else if (y >= centerY + spacing - radius
								&& y <= centerY + spacing + radius) {
							pressedDigit = onLeftSide ? digits[7] : digits[9];
						} else if (y >= centerY - spacing
								&& y <= centerY + spacing) {
							pressedDigit = onLeftSide ? digits[4] : digits[6];
						}
					}

					// Returning true on a hit keeps the following up event coming to this view.
					if (pressedDigit != null) {
						pressed = true;
						invalidate();
						return true;
					}
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				// A cancelled press, such as a swipe that the pager takes over, enters nothing.
				pressed = false;
				pressedDigit = null;
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
				if (pressed) {
					pressed = false;
					String d = String.valueOf(pressedDigit);
					// At the limit nothing more is added, but the check below still runs; while a
					// shake is playing, shakeError does not restart it.
					if (inputCount < stepIds.length) {
						cancelView.setText(R.string.btn_delete_text);
						input.append(d);
						inputCount += 1;
					}

					// A full input either shakes, and is cleared when the shake ends, or schedules
					// the success handler.
					if (inputCount >= stepIds.length) {
						if (!input.toString().equals(password)) {
							shakeError();
						} else // match,success
						{
							removeCallbacks(checkRunnable);
							postDelayed(checkRunnable, 200);
						}
					}

					// Lights the dot for the latest character; a repeat tap at the limit relights
					// the last dot.
					if (inputCount > 0)
						stepImages.get(inputCount - 1).setImageResource(
								R.drawable.pin_step_on);

					invalidate();
					pressedDigit = null;

					return true;
				}

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Runs on the UI thread after a successful entry. The flags are checked in a fixed order:
	 * pendingWait, pendingNext, pendingRetry and pendingPattern each hand off and return without
	 * unlock(), while pendingLock is followed by unlock() as well.
	 */
	private class SuccessCheckRunnable implements Runnable {
		public void run() {
			if (pendingLock) {
				lockManager.unlockWithAction(null);
			} else if (pendingWait) {
				lockManager.onPendingWait();
				return;
			} else if (pendingNext) {
				lockManager.onPendingNext();
				return;
			} else if (pendingRetry) {
				lockManager.onPendingRetry();
				return;
			} else if (pendingPattern) {
				lockManager.onPendingPattern();
				return;
			}
			lockManager.unlock();
		}
	}

	/**
	 * cancel deletes the last character or, with nothing entered, moves the parent pager to page
	 * 1; pattern_cancel always goes to page 1; any other view is handled as a key press.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.cancel: {
			if (inputCount == 0) {
				// Only PageSwitcher and PagerHost parents are handled; with any other parent the
				// click has no effect.
				ViewParent parent = getParent();
				if (parent instanceof PageSwitcher)
					((PageSwitcher) parent).setCurrentPage(1);
				else if (parent instanceof PagerHost)
					((PagerHost) parent).setCurrentItem(1);

			} else {
				// Character, dot and count are removed together, so inputCount stays equal to
				// input's length.
				input.deleteCharAt(input.length() - 1);
				stepImages.get(inputCount - 1).setImageResource(
						R.drawable.pin_step_off);

				inputCount -= 1;

				if (inputCount == 0) {
					cancelView.setText(R.string.cancel);
				}
			}
		}
			break;

		case R.id.pattern_cancel: {
			ViewParent parent = getParent();
			if (parent instanceof PageSwitcher)
				((PageSwitcher) parent).setCurrentPage(1);
			else if (parent instanceof PagerHost)
				((PagerHost) parent).setCurrentItem(1);
		}
			break;

		default: {

			// Same limit and check as a key release in onTouchEvent.
			if (inputCount < stepIds.length) {
				cancelView.setText(R.string.btn_delete_text);

				if (view instanceof CutView)
					input.append(((CutView) view).getDigit());

				inputCount += 1;
			}

			if (inputCount >= stepIds.length) {
				if (!input.toString().equals(password)) {
					shakeError();
				} else // match,success
				{
					removeCallbacks(checkRunnable);
					postDelayed(checkRunnable, 200);
				}
			}

			if (inputCount > 0)
				stepImages.get(inputCount - 1).setImageResource(
						R.drawable.pin_step_on);

			break;

		}
		}
	}

	/**
	 * Loads up to ten photos from paths stored under key_photo_index0 to key_photo_index9, squares
	 * each to size, scales it by scale and caches it under its index. An empty path or any failure
	 * skips only that key, and failures are logged.
	 */
	private void loadPhotos(int size) {

		for (int i = 0; i < 10; i++) {
			try {
				String filePath = SettingsHelper.getString(context, "key_photo_index"
						+ i, "");

				if (filePath.equals("")) {
					continue;
				}

				BitmapFactory.Options opts = new BitmapFactory.Options();

				FileInputStream stream = new FileInputStream(filePath);

				Bitmap src = BitmapFactory.decodeStream(stream, null, opts);

				stream.close();

				if (src != null) {
					// Images of another size are stretched to size x size first, so every cached
					// photo is square.
					if (src.getWidth() != size || src.getHeight() != size) {
						src = Bitmap.createScaledBitmap(src, size, size, true);
					}

					src = SettingsHelper.scaleBitmap(src,
							(int) (src.getWidth() * scale));

					photoCache.put(i + "", src);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each pending setter stores its argument.
	 */
	public final void setLocked(boolean locked) {
		this.pendingLock = locked;
	}

	public final void setPendingWait(boolean wait) {
		this.pendingWait = wait;
	}

	public final void setPendingNext(boolean next) {
		this.pendingNext = next;
	}

	public final void setPendingRetry(boolean retry) {
		this.pendingRetry = retry;
	}

	/**
	 * Resets four flags; pendingPattern keeps the value given to setPendingPattern.
	 */
	public final void clearPending() {
		this.pendingLock = false;
		this.pendingWait = false;
		this.pendingNext = false;
		this.pendingRetry = false;
	}

	public final void setPendingPattern(boolean patternLimited) {
		this.pendingPattern = patternLimited;
	}

	/**
	 * Shakes the dot row and vibrates for 500 ms. The animation is loaded and bound to this
	 * listener on first use; later calls restart it only after it has ended, so repeated wrong
	 * taps do not restart a running shake. The vibration happens on every call.
	 */
	private void shakeError() {

		if (shakeAnim == null) {
			shakeAnim = AnimationUtils.loadAnimation(context,
					R.anim.erro_shake_x);
			shakeAnim.setAnimationListener(this);
			stepGroup.startAnimation(shakeAnim);

		} else {
			if (shakeAnim.hasEnded())
				stepGroup.startAnimation(shakeAnim);
		}

		if (vibrator != null) {
			vibrator.vibrate(500);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Reset point for a wrong PIN: clears the input, the count and all dots once the shake
	 * finishes, so nothing is cleared mid-shake.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		inputCount = 0;
		input.delete(0, input.length());
		for (ImageView img : stepImages) {
			img.setImageResource(R.drawable.pin_step_off);
		}
		cancelView.setText(R.string.btn_cancel_text);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	public final void setLockManager(LockManagerView lockManagerView) {
		this.lockManager = lockManagerView;
	}

	@Override
	public final void onPatternStart() {
	}

	@Override
	public final void onPatternCleared() {
	}

	@Override
	public final void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
		// The static PatternUtils.checkPattern decides; a correct pattern takes the same 200 ms
		// success path as a PIN.
		if (pattern != null) {
			final boolean valid = PatternUtils.checkPattern(pattern);

			if (valid) {
				removeCallbacks(checkRunnable);
				postDelayed(checkRunnable, 200);
			} else {
				findViewById(R.id.pattern_wrong_text).setVisibility(
						View.VISIBLE);
				patternView.setDisplayMode(LockPatternView.PatternDisplayMode.Wrong);
				patternView.removeCallbacks(clearRunnable);
				// The wrong pattern stays visible for 2 s unless a new touch cancels the clear.
				patternView.postDelayed(clearRunnable, 2000);
			}

		}
	}

	/**
	 * Only in PIN mode: creates the backdrop once and recomputes the pad centre and the stretch
	 * target; a zero width or height is ignored.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			if (ready) {
				if (blurBitmap == null) {
					// A single black pixel is enough, since it is stretched over dstRect with
					// backgroundPaint's alpha.
					blurBitmap = Bitmap.createBitmap(1, 1,
							Bitmap.Config.ARGB_4444);
					blurBitmap.eraseColor(Color.BLACK);

					srcRect = new Rect(0, 0, blurBitmap.getWidth(),
							blurBitmap.getHeight());
				}
				centerX = getWidth() / 2;
				centerY = getHeight() / 2;

				dstRect = new Rect(0, 0, getWidth(), getHeight());
			}
		}
	}

	/**
	 * a is used as a fraction: 0.6 gives paint alpha 153 and, being at least 0.5, turns on the
	 * ring cut-outs.
	 */
	public final void setBackgroundAlpha(float a) {
		this.alpha = a;
		backgroundPaint.setAlpha((int) (255 * a));
		invalidate();
	}

	private Rect srcRect;
	private Rect dstRect;

	/**
	 * Keys with a photo get a filled circle beneath it; the others get an outline.
	 */
	private Paint.Style getStyle(int index) {
		return photoCache.containsKey(index + "") ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE;
	}

	/**
	 * Skips keys that have a photo when photoFillOnly is set, and otherwise picks the style per
	 * key. The style is set on each call, so a shared paint carries no style over.
	 */
	private void drawRing(float cx, float cy, float radius, Paint paint,
			int index, Canvas canvas) {
		try {
			boolean isFill = photoCache.containsKey(index + "")
					&& photoFillOnly;
			if (!isFill) {
				paint.setStyle(getStyle(index));
				canvas.drawCircle(cx, cy, radius, paint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean blurEffect;
	private boolean pressed;
	/**
	 * The initial value uses radius's default of 115, giving 290, until onFinishInflate sets both.
	 */
	private int spacing = radius * 2 + 60;

	private String pressedDigit;

	/**
	 * Reused on each draw to hold the pressed key's centre.
	 */
	private int[] pressedCenter = new int[2];

	/**
	 * Draws the PIN pad under the child views in layers: backdrop, cut-outs, rings, pressed
	 * highlight, then photos, digits and letters; super draws the children last.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (ready) {

			if (blurBitmap != null && !blurBitmap.isRecycled()) {
				canvas.drawBitmap(blurBitmap, srcRect, dstRect, backgroundPaint);

				// DST_OUT punches ring-shaped holes in the backdrop, or round ones for keys with a
				// photo; the Xfermode is cleared afterwards so later draws with maskPaint are
				// plain.
				if (alpha >= 0.5f) {
					maskPaint.setXfermode(clearMode);

					if (blurEffect) {
						drawRing(centerX, centerY + spacing * 2, radius,
								maskPaint, 0, canvas);

						drawRing(centerX - spacing, centerY - spacing, radius,
								maskPaint, 1, canvas);
						drawRing(centerX, centerY - spacing, radius,
								maskPaint, 2, canvas);
						drawRing(centerX + spacing, centerY - spacing, radius,
								maskPaint, 3, canvas);

						drawRing(centerX - spacing, centerY, radius, maskPaint,
								4, canvas);
						drawRing(centerX, centerY, radius, maskPaint, 5, canvas);
						drawRing(centerX + spacing, centerY, radius,
								maskPaint, 6, canvas);
						drawRing(centerX - spacing, centerY + spacing, radius,
								maskPaint, 7, canvas);
						drawRing(centerX, centerY + spacing, radius,
								maskPaint, 8, canvas);
						drawRing(centerX + spacing, centerY + spacing, radius,
								maskPaint, 9, canvas);
					}

					maskPaint.setXfermode(null);
				}

				// Key positions: 0 sits in the centre column two spacings down, and 1 to 9 run in
				// rows from the top left.
				drawRing(centerX, centerY + spacing * 2, radius,
						ringPaint, 0, canvas);

				drawRing(centerX - spacing, centerY - spacing, radius,
						ringPaint, 1, canvas);
				drawRing(centerX, centerY - spacing, radius,
						ringPaint, 2, canvas);
				drawRing(centerX + spacing, centerY - spacing, radius,
						ringPaint, 3, canvas);

				drawRing(centerX - spacing, centerY, radius, ringPaint,
						4, canvas);
				drawRing(centerX, centerY, radius, ringPaint, 5, canvas);
				drawRing(centerX + spacing, centerY, radius,
						ringPaint, 6, canvas);
				drawRing(centerX - spacing, centerY + spacing, radius,
						ringPaint, 7, canvas);
				drawRing(centerX, centerY + spacing, radius,
						ringPaint, 8, canvas);
				drawRing(centerX + spacing, centerY + spacing, radius,
						ringPaint, 9, canvas);

				// Keys with a photo get no highlight circle here; drawDigit halves that photo's
				// alpha instead.
				if (pressedDigit != null && pressed) {

					if (photoCache != null
							&& !photoCache.containsKey(pressedDigit)) {
						// In number mode the label is mapped back to its position by searching
						// digits; otherwise the label already is the position.
						int digit = Integer.valueOf(pressedDigit);

						if (numberMode)
							for (int i = 0; i < digits.length; i++) {
								if (pressedDigit.equals(digits[i])) {
									digit = i;
									break;
								}
							}

						switch (digit) {
						case 1:
							pressedCenter[0] = centerX - spacing;
							pressedCenter[1] = centerY - spacing;

							break;
						case 2:
							pressedCenter[0] = centerX;
							pressedCenter[1] = centerY - spacing;
							break;
						case 3:
							pressedCenter[0] = centerX + spacing;
							pressedCenter[1] = centerY - spacing;
							break;

						case 4:
							pressedCenter[0] = centerX - spacing;
							pressedCenter[1] = centerY;
							break;
						case 5:
							pressedCenter[0] = centerX;
							pressedCenter[1] = centerY;
							break;
						case 6:
							pressedCenter[0] = centerX + spacing;
							pressedCenter[1] = centerY;
							break;

						case 7:
							pressedCenter[0] = centerX - spacing;
							pressedCenter[1] = centerY + spacing;
							break;
						case 8:
							pressedCenter[0] = centerX;
							pressedCenter[1] = centerY + spacing;
							break;
						case 9:
							pressedCenter[0] = centerX + spacing;
							pressedCenter[1] = centerY + spacing;
							break;
						case 0:
							pressedCenter[0] = centerX;
							pressedCenter[1] = centerY + spacing * 2;
							break;
						}

						if (blurEffect) {
							maskPaint.setXfermode(clearMode);
							maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
							canvas.drawCircle(pressedCenter[0],
									pressedCenter[1], radius, maskPaint);
							maskPaint.setXfermode(null);
						}

						// drawRing sets the style again on every call and the colour is restored
						// below, so this fill only affects the highlight circle.
						ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
						ringPaint.setColor(pressedRingColor);

						canvas.drawCircle(pressedCenter[0], pressedCenter[1],
								radius, ringPaint);
						ringPaint.setColor(ringColor);
					}
				}
			}

			// Each digit's baseline is the row centre plus digitBaseline minus textPadding;
			// letterPaint is passed for the letters under digits 2 to 9.
			drawDigit(canvas, digits[0], centerX, centerY + digitBaseline + spacing * 2
					- textPadding, letterPaint);
			drawDigit(canvas, digits[1], centerX - spacing, centerY + digitBaseline - spacing
					- textPadding, letterPaint);
			drawDigit(canvas, digits[2], centerX, centerY + digitBaseline - spacing
					- textPadding, letterPaint);
			drawDigit(canvas, digits[3], centerX + spacing, centerY + digitBaseline
					- spacing - textPadding, letterPaint);
			drawDigit(canvas, digits[4], centerX - spacing, centerY + digitBaseline
					- textPadding, letterPaint);
			drawDigit(canvas, digits[5], centerX, centerY + digitBaseline
					- textPadding, letterPaint);
			drawDigit(canvas, digits[6], centerX + spacing, centerY + digitBaseline
					- textPadding, letterPaint);
			drawDigit(canvas, digits[7], centerX - spacing, centerY + digitBaseline
					+ spacing - textPadding, letterPaint);
			drawDigit(canvas, digits[8], centerX, centerY + digitBaseline + spacing
					- textPadding, letterPaint);
			drawDigit(canvas, digits[9], centerX + spacing, centerY + digitBaseline
					+ spacing - textPadding, letterPaint);
		}

		super.dispatchDraw(canvas);
	}

	/**
	 * Draws one key's photo, label and optional letters; any error, such as a label that is not a
	 * number, is logged and that key is skipped.
	 */
	private void drawDigit(Canvas canvas, String digit, float cx, float cy,
			Paint paint) {

		try {
			int number = Integer.valueOf(digit);
			Bitmap photo = photoCache.get(digit);

			if (photo != null) {
				// The photo is centred on the ring, because cy + textPadding - digitBaseline works
				// back to the row centre.
				float halfSize = photo.getWidth() / 2;
				// Half alpha marks the pressed key when it has a photo.
				photoPaint.setAlpha(pressedDigit != null
						&& digit.equals(pressedDigit) ? 128 : 255);
				canvas.drawBitmap(photo, cx - halfSize, cy - halfSize + textPadding
						- digitBaseline, photoPaint);
			}

			// 0 and 1 have no letters, so they are drawn textPadding lower, at the row centre plus
			// digitBaseline.
			canvas.drawText(digit, cx, number > 1 ? cy : cy + textPadding,
					digitPaint);

			if (drawLetters)
				if (number > 1) {
					// Digit 2 uses letters[0] and digit 9 uses letters[7].
					canvas.drawText(letters[number - 2], cx, cy
							+ letterYOffset, paint);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean blurAllowed;
	private PorterDuffXfermode clearMode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_OUT);

	/**
	 * Recycles the backdrop and every cached photo, then drops the cache.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (blurBitmap != null) {
			blurBitmap.recycle();
			blurBitmap = null;
		}

		try {
			for (int i = 0; i < 10; i++) {
				String digit = i + "";
				if (photoCache.containsKey(digit)) {
					photoCache.get(digit).recycle();
					photoCache.remove(digit);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (photoCache != null) {
			photoCache.clear();
			photoCache = null;
		}
	}

}
