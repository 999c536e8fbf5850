/*
 * Draws a balance badge into an off-screen bitmap and shows it as the view's background.
 * initialize sizes the view and the bitmap, paints a "---" placeholder, then calls update, which
 * asks BalanceFactory for the balance and repaints with the number on success. drawBalance takes
 * fixed metrics for a 148-px-wide layout, scales them to a centered 3:1 area, and carves that area
 * into label, value and coin boxes with splitHorizontal and splitVertical. A click opens the bank
 * UI and refreshes the balance when it closes, and window visibility controls the button's
 * membership in JPInitializer's list.
 */
package com.ralnevan.android.jp.widget;

import com.ralnevan.android.jp.BalanceFactory$Balance;
import com.ralnevan.android.jp.BalanceFactory$OnGetBalanceComplete;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.BalanceFactory;
import com.ralnevan.android.jp.JPInitializer;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.Logger;

public final class JPBalanceButton extends BalanceButton {
	/**
	 * Off-screen ARGB bitmap the size of bounds; it is created in initialize and repainted by
	 * every drawBalance, and stays null until then.
	 */
	Bitmap buffer;
	/**
	 * Full area of the view; initialize sets it and drawBalance reads it, so initialize has to run
	 * before any drawing.
	 */
	Rect bounds;
	/**
	 * Label cached by getBalanceText; it stays null for as long as the login controller throws.
	 */
	String balanceText;
	/**
	 * Decoded on the first drawBalance and reused by later repaints; coinSourceRect covers the
	 * whole image.
	 */
	Bitmap coinImage = null;
	Rect coinSourceRect = null;

	/**
	 * Returns the very bitmap that the background wraps, so later repaints change what callers
	 * hold; the result is null before initialize.
	 */
	@Override
	public final Bitmap getImage() {
		return buffer;
	}

	public JPBalanceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public JPBalanceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JPBalanceButton(Context context) {
		super(context);
	}

	/**
	 * Fetches the label from LoginController once and caches it. On SDKException it logs and
	 * returns null, and because nothing was cached the next call tries again.
	 */
	private String getBalanceText() {
		if (balanceText != null) {
			return balanceText;
		}
		try {
			balanceText = LoginController.getInstance().getBalanceLabel();
		} catch (SDKException e) {
			Logger.e("JPBalanceButton", "Ralnevan is not initialized.");
		}
		return balanceText;
	}

	// Paint を作って色を設定するだけで、描画には使われない
	private static void setPaintColor(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAlpha(0x33);
	}

	/**
	 * Keeps the left edge and moves the right edge so the width becomes w.
	 */
	private static void setWidth(Rect b, int w) {
		b.right = b.left + w;
	}

	/**
	 * Repaints buffer from scratch with label as the value text, then installs buffer as the
	 * background. The sizes below describe a 148-px-wide area and are scaled to the real one.
	 */
	private void drawBalance(String label) {
		this.setBackgroundDrawable(null);
		Canvas canvas = new Canvas(buffer);

		BalanceMetrics m = new BalanceMetrics(this);
		m.frame.width = 85.0f; // 帯全体の幅
		m.frame.height = 40.0f; // 帯全体の高さ
		m.frame.padding.left = 5.0f; // 帯全体の左、テキストの左余白
		m.frame.padding.bottom = 2.0f; // 帯全体の下余白
		m.frame.padding.right = 3.0f; // 帯全体の右余白、テキストの右余白
		m.frame.padding.top = 3.0f; // 帯全体の上余白
		m.icon.width = 42.0f; // コインの幅
		m.icon.height = 42.0f; // コインの高さ
		m.icon.padding.top = 3.0f; // コインの上余白
		m.icon.padding.right = 5.0f; // コインの右余白
		m.icon.padding.bottom = 1.0f; // コインの下余白
		m.label.height = 15.0f; // テキストラベルの高さ
		m.label.padding.bottom = 3.0f; // テキストラベルの下余白
		m.label.textSize = 11.0f; // テキストラベルのテキストフォントサイズ
		m.value.textSize = 18.0f; // ポイントのテキストラベルのテキストフォントサイズ
		m.cornerRadius = 6.0f; // 外枠の角の丸さ
		m.strokeWidth = 2; // 外枠の線の太さ

		// CLEAR wipes the previous picture, so a new number is not drawn on top of the old one.
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

		// 縦横比 3:1 の描画領域をフレームの中央に取る
		Rect r = bounds;

		int boundWidth = r.width();
		int boundHeight = r.height();
		int viewWidth;
		int viewHeight;
		// Fits the largest 3:1 rectangle into bounds and centers it. For 300x150, 450 > 300, so
		// the height is 300/3 = 100, the width 300 and the top (150-100)/2 = 25. For 600x100, 300
		// <= 600, so the area is 300x100 with left 150.
		final int bbWidth = 3;
		if (boundHeight * bbWidth > boundWidth) {
			viewHeight = boundWidth / bbWidth;
			viewWidth = boundWidth;
		} else {
			viewHeight = boundHeight;
			viewWidth = boundHeight * bbWidth;
		}
		Rect r2 = new Rect();
		r2.top = (boundHeight - viewHeight) / 2;
		r2.left = (boundWidth - viewWidth) / 2;
		r2.bottom = r2.top + viewHeight;
		r2.right = r2.left + viewWidth;

		// 幅 148 を基準に各寸法を拡縮する
		final float q = ((float) (r2.width())) / 148.0f;
		// q is the area width over 148; 296 px gives q = 2, so the frame width 85 becomes 170 and
		// the label text 11 becomes 22. strokeWidth is an int, so *= truncates: 2 × 0.9 = 1.8
		// gives 1.
		m.frame.scale(q);
		m.icon.scale(q);
		m.label.scale(q);
		m.value.scale(q);
		m.cornerRadius *= q;
		m.strokeWidth *= q;

		// 左の枠余白を切り出す
		int boxWidth = (int) Math.floor(m.frame.padding.left + m.frame.width
				+ m.frame.padding.right);
		// With q = 1, the left 93 px (5 + 85 + 3) hold the text frame and rBody keeps the rest for
		// the coin. Splitting off 90 px next leaves the 3-px right padding in rLeftBox, which
		// later steps replace.
		Rect[] pair = splitHorizontal(r2, boxWidth);
		Rect rLeftPaddingBox = pair[0];
		Rect rBody = pair[1];
		// 左の枠を切り出す
		boxWidth = (int) Math.floor(m.frame.padding.left + m.frame.width);
		pair = splitHorizontal(rLeftPaddingBox, boxWidth);
		rLeftPaddingBox = pair[0];
		Rect rLeftBox = pair[1];

		// 上余白
		int boxHeight = (int) Math.floor(m.frame.padding.top + m.frame.height);
		// Takes the top 43 rows, then splits off their top 3, so rLeftBox ends up as the 40 rows
		// under the top padding.
		pair = splitVertical(rLeftPaddingBox, boxHeight);
		Rect rTopPaddingBox = pair[0];
		rLeftBox = pair[1];
		boxHeight = (int) Math.floor(m.frame.padding.top);
		pair = splitVertical(rTopPaddingBox, boxHeight);
		rTopPaddingBox = pair[0];
		rLeftBox = pair[1];

		// 左の枠を切り出す
		boxWidth = (int) Math.floor(m.frame.padding.left);
		// Dropping the 5-px left padding leaves, for q = 1, an 85x40 text area at x = 5, y = 3.
		pair = splitHorizontal(rLeftBox, boxWidth);
		rLeftPaddingBox = pair[0];
		rLeftBox = pair[1];

		// 左から次の描画領域を取り出す
		boxWidth = (int) Math.floor(m.icon.width);
		// Coin column: the first 42 px of rBody, then rows 3 to 45 within it (3 + m.icon.width),
		// which gives a 42x42 box 3 px below the top.
		pair = splitHorizontal(rBody, boxWidth);
		Rect rImgPaddingBox = pair[0];
		rBody = pair[1];
		// 計算した上余白を切り出す
		boxHeight = (int) Math.floor(m.icon.padding.top + m.icon.width);
		pair = splitVertical(rImgPaddingBox, boxHeight);
		rImgPaddingBox = pair[0];
		rBody = pair[1];
		boxHeight = (int) Math.floor(m.icon.padding.top);
		pair = splitVertical(rImgPaddingBox, boxHeight);
		rImgPaddingBox = pair[0];
		rBody = pair[1];

		Rect rImg = rBody;

		// 上から次の描画領域を取り出す（ラベルの描画領域）
		boxHeight = (int) Math.floor(m.label.height + m.label.padding.bottom);
		// The top 18 rows (15 for the label plus a 3-row gap) of the text area go to the label,
		// and everything below becomes the value box.
		pair = splitVertical(rLeftBox, boxHeight);
		rBody = pair[0];
		Rect rValuePaddingBox = pair[1];

		// ラベルの下余白を除く
		boxHeight = (int) Math.floor(m.label.height);
		// Keeps only the 15-row label line and drops the 3-row gap.
		pair = splitVertical(rBody, boxHeight);
		rBody = pair[0];

		Rect rValueBox = rValuePaddingBox;
		Rect rCoinBox = rImg;

		setPaintColor(0xff000000);
		setPaintColor(0xffff0000);
		setPaintColor(0xff0000ff);
		setPaintColor(0xffff6600);
		setPaintColor(0xffffcc00);

		// 帯
		{
			// The gradient band covers the whole view, not just the centered 3:1 area; its radius
			// and stroke come from the scaled metrics.
			Rect bounds = new Rect(0, 0, this.bounds.width(), this.bounds.height());
			float radius = m.cornerRadius;
			int borderSize = m.strokeWidth;

			canvas.drawARGB(0, 0, 0, 0);
			GradientDrawable gradient = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff2359af,
							0xff1d3760 });
			gradient.setCornerRadius(radius);
			gradient.setStroke(borderSize, 0xff000a15);
			gradient.setBounds(bounds);
			gradient.setAlpha(0xE5);
			gradient.draw(canvas);
		}

		// コインとラベル
		{
			// Decoded only once. The market check picks which Platform icon resource to use, and
			// the resources come from the activity that ActivityStorage holds.
			if (null == coinImage) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (Platform.isGoogleAndroidMarket()) {
					Resources res = ActivityStorage.getInstance().getActivity().getResources();
					coinImage = BitmapFactory.decodeResource(res, Platform
							.getInstance().getGcIconResId(), options);
				} else {
					Resources res = ActivityStorage.getInstance().getActivity().getResources();
					coinImage = BitmapFactory.decodeResource(res, Platform
							.getInstance().getCoinIconResId(), options);
				}
				coinSourceRect = new Rect(0, 0, coinImage.getWidth(), coinImage
						.getHeight());
			}

			Paint paint0 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
					| Paint.DITHER_FLAG);
			// Drawing from coinSourceRect into rCoinBox scales the whole image to fit the coin
			// box.
			canvas.drawBitmap(coinImage, coinSourceRect, rCoinBox, paint0);

			int fontSize;

			// ラベル
			fontSize = (int) m.label.textSize;
			String text = getBalanceText();

			final Paint textPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG
					| Paint.SUBPIXEL_TEXT_FLAG);
			textPaint1.setColor(0xffffffff);
			textPaint1.setTextSize(fontSize);
			textPaint1.setTypeface(Typeface.create("DroidSansJapanese",
					Typeface.NORMAL));
			final Paint.FontMetricsInt metrics = textPaint1.getFontMetricsInt();

			// Putting the baseline at the box bottom minus metrics.bottom keeps descenders inside
			// the label box; a null label is not drawn.
			if (text != null) {
				canvas.drawText(text, rBody.left, rBody.bottom
						- metrics.bottom, textPaint1);
			}
		}

		// ポイント
		{
			int fontSize = (int) m.value.textSize;
			final Paint textPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG
					| Paint.SUBPIXEL_TEXT_FLAG);
			textPaint3.setColor(0xfff7da10);
			textPaint3.setTextSize((float) fontSize);
			textPaint3.setTypeface(Typeface
					.create("DroidSans-Bold", Typeface.BOLD));
			final Paint.FontMetricsInt metrics3 = textPaint3.getFontMetricsInt();

			// FontMetricsInt.top is negative, so subtracting it pushes the baseline down until the
			// tallest glyphs touch the top edge of the value box.
			canvas.drawText(label, rValueBox.left, rValueBox.top
					- metrics3.top, textPaint3);
		}

		// The background wraps buffer itself, so getImage and the background show the same bitmap.
		this.setBackgroundDrawable(new BitmapDrawable(ActivityStorage.getInstance().getActivity()
				.getResources(), buffer));
	}

	/**
	 * expandRight and expandBottom move one edge by a signed amount; setHeight sets the height
	 * while keeping the top.
	 */
	private static void expandRight(Rect b, int w) {
		b.right += w;
	}

	private static void setHeight(Rect b, int h) {
		b.bottom = b.top + h;
	}

	private static void expandBottom(Rect b, int h) {
		b.bottom += h;
	}

	/**
	 * Returns {piece, rest}: for w >= 0 the piece is the leftmost w px, and for w < 0 it is the
	 * rightmost -w px. With b = (0,0,100,50), w = 30 gives (0,0,30,50) and (30,0,100,50), while w
	 * = -30 gives (70,0,100,50) and (0,0,70,50).
	 */
	private static Rect[] splitHorizontal(Rect b, int w) {
		Rect r1 = new Rect(b);
		Rect r2 = new Rect(b);

		if (w < 0) {
			setWidth(r2, -w);
			expandRight(r1, w);
			r2.offset(r1.width(), 0);
		} else {
			setWidth(r2, w);
			r1.offset(w, 0);
			expandRight(r1, -w);
		}

		return new Rect[] { r2, r1 };
	}

	/**
	 * Works like splitHorizontal on the vertical axis: {top h rows, rest below} for h >= 0, or
	 * {bottom -h rows, rest above} for h < 0.
	 */
	private static Rect[] splitVertical(Rect b, int h) {
		Rect r1 = new Rect(b);
		Rect r2 = new Rect(b);

		if (h < 0) {
			setHeight(r2, -h);
			expandBottom(r1, h);
			r2.offset(0, r1.height());
		} else {
			setHeight(r2, h);
			r1.offset(0, h);
			expandBottom(r1, -h);
		}

		return new Rect[] { r2, r1 };
	}

	/**
	 * Copies r, so later changes to the caller's rect do not move the view. Width and height must
	 * be positive, because Bitmap.createBitmap rejects zero. The placeholder is drawn before
	 * update, so something shows until a balance arrives.
	 */
	@Override
	public final void initialize(Rect r) {
		bounds = new Rect(r);
		setFrame(bounds.left, bounds.top, bounds.right, bounds.bottom);
		setAlpha(0xE5);
		buffer = Bitmap.createBitmap(bounds.width(), bounds.height(),
				Bitmap.Config.ARGB_8888);
		this.drawBalance("---");
		update();
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setOnClickListener(new OnClickListener() {

			@Override
			public final void onClick(View v) {
				Service.showBankUi(new Service.OnDialogComplete() {

					@Override
					public final void onDismiss() {
						// Reloads the balance after the bank dialog closes.
						update();
					}
				});
			}
		});
	}

	/**
	 * Same as the Rect overload, with the frame placed at the origin.
	 */
	@Override
	public final void initialize(int width, int height) {
		bounds = new Rect(0, 0, width, height);
		setFrame(bounds.left, bounds.top, bounds.right, bounds.bottom);
		setAlpha(0xE5);
		buffer = Bitmap.createBitmap(bounds.width(), bounds.height(),
				Bitmap.Config.ARGB_8888);
		this.drawBalance("---");
		update();
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setOnClickListener(new OnClickListener() {

			@Override
			public final void onClick(View v) {
				Service.showBankUi(new Service.OnDialogComplete() {

					@Override
					public final void onDismiss() {
						update();
					}
				});
			}
		});
	}

	/**
	 * Keeps the button in JPInitializer's list only while its window is visible and removes it
	 * otherwise.
	 */
	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			JPInitializer.getInstance().addBalanceButton(this);
		} else {
			JPInitializer.getInstance().removeBalanceButton(this);
		}
	}

	/**
	 * On success, drawBalance repaints with the balance number. On error only a log is written, so
	 * the last drawn text stays, which is the placeholder at first.
	 */
	@Override
	public final void update() {
		BalanceFactory.forCaller(this).load(new BalanceFactory$OnGetBalanceComplete() {

			@Override
			public final void onSuccess(BalanceFactory$Balance balance) {
				Logger.i("JPBalanceButton", "getBalance is successed! balance="
						+ balance.balance + ", limitation=" + balance.limitation
						+ ", state=" + balance.state);
				drawBalance(Integer.toString(balance.balance));

			}

			@Override
			public final void onError(com.ralnevan.android.Error error) {
				Logger.e("JPBalanceButton", "getBalance error:"
						+ error.toString());
			}
		});
	}
}
