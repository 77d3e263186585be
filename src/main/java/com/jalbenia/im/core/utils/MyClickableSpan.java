/*
 * Mention span for ExpressionUtil.dealExpression; a click does nothing unless onClick is
 * overridden, and drawing keeps the default link paint apart from colour and underline.
 */
package com.jalbenia.im.core.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * @ 部分的可点击样式：蓝色、无下划线
 */
public class MyClickableSpan extends ClickableSpan {

	@Override
	public void onClick(View widget) {

	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(Color.BLUE);
		ds.setUnderlineText(false);

	}
}
