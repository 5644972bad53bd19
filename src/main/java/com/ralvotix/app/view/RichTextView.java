/*
 * Overrides setText so that every text, including text set from layout attributes, is rebuilt as a
 * span string.
 */
package com.ralvotix.app.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text whose parts in {braces} stand out: coloured, shown without the braces.
 */
public class RichTextView extends TextView {
	public RichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// A null text becomes an empty one.
		String rest = text == null ? "" : text.toString();
		int open;
		// Loops while an opening brace has a closing brace after it: "a{b}c{d" gives a, a coloured
		// b, and then "c{d" kept as plain text.
		while ((open = rest.indexOf('{')) != -1 && rest.indexOf('}', open) != -1) {
			int close = rest.indexOf('}', open);
			sb.append(rest.substring(0, open));
			int start = sb.length();
			sb.append(rest.substring(open + 1, close));
			// start was read before the inner text was appended, so the span covers only the text
			// between the braces.
			sb.setSpan(new ForegroundColorSpan(0xFFFF7A2F), start, sb.length(), 0);
			rest = rest.substring(close + 1);
		}
		sb.append(rest);
		super.setText(sb, type);
	}
}
