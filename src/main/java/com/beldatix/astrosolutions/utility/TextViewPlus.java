/*
 * A TextView that, when inflated with XML attributes, sets its typeface from the bundled asset
 * CandelaBold.otf and keeps any non-empty text as a SpannableStringBuilder. The attribute
 * constructors read the customFont styleable and hand it to setCustomFont. init then records the
 * current text size and sends the existing text back through the setText override.
 */
package com.beldatix.astrosolutions.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beldatix.astrosolutions.R;

public class TextViewPlus extends TextView {

	private static final String TAG = "TextViewPlus";

	private int mEmojiconTextSize;
	private int mEmojiconSize;
	private int mEmojiconAlignment;
	private int mTextStart = 0;
	private int mTextLength = -1;

	public TextViewPlus(Context context) {
		super(context);
		// This constructor never calls setCustomFont, so the default typeface stays.
		init(null);
	}

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
		init(attrs);
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
		init(attrs);
	}


	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
		String customFont = ta.getString(R.styleable.TextViewPlus_customFont);
		setCustomFont(ctx, customFont);
		// The TypedArray is recycled only after its string has been read.
		ta.recycle();
	}

	// The requested asset name is ignored; the bundled font is always applied.
	public boolean setCustomFont(Context ctx, String asset) {
		boolean result = true;
		try {
			Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "CandelaBold.otf");
			setTypeface(tf);
		} catch (Exception e) {
			Logs.e(TAG, "Could not get typeface: " + e.getMessage());
			result = false;
		}
		return result;
	}

	private void init(AttributeSet attrs) {
		mEmojiconTextSize = (int) getTextSize();
		if (null == attrs) {
			// With attributes present, mEmojiconSize stays 0.
			mEmojiconSize = (int) getTextSize();
		}

		// Sends text set from XML back through the override so that it too is wrapped.
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null or "" reaches TextView unchanged.
		if (!TextUtils.isEmpty(text)) {
			text = new SpannableStringBuilder(text);
		}
		super.setText(text, type);
	}
}
