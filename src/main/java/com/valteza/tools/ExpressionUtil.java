package com.valteza.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具：文字中符合正则的表情名（如f_static_001）换成同名drawable的图片
 */
public class ExpressionUtil {

	public static SpannableString getExpressionString(Context context, String text, String regex) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher matcher = Pattern.compile(regex).matcher(spannable);
		while (matcher.find()) {
			int id = context.getResources().getIdentifier(matcher.group(), "drawable", context.getPackageName());
			// 没有对应图片的表情名保留为文字
			if (id != 0) {
				Drawable drawable = context.getResources().getDrawable(id);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
