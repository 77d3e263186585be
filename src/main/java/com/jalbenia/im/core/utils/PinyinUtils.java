/*
 * Turns Chinese text into toneless lowercase pinyin, using pinyin4j with "v" for ü, and leaves
 * other characters unchanged. getFirstLetter builds on getPingYin.
 */
package com.jalbenia.im.core.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils
{
	/**
	 * 汉字转换为汉语拼音，英文字符不变
	 * 
	 * @param chines
	 *            汉字
	 * @return 拼音
	 */
	public static String getPingYin(String chines)
	{
		if (TextUtils.isEmpty(chines))
		{
			return "";
		}
		else
		{
			String pinyinStr = "";
			// The input is trimmed first, so leading and trailing spaces do not reach the output.
			char[] newChar = chines.trim().toCharArray();
			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
			defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
			try
			{
				for (char c : newChar)
				{
					// Only characters in the CJK range U+4E00 to U+9FA5 are converted; letters,
					// digits and symbols are copied as they are.
					if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+"))
					{
						String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat);
						// A character with several readings uses the first one pinyin4j returns;
						// with no reading, the character itself is kept.
						pinyinStr += pinyin != null ? pinyin[0] : Character.toString(c);
					}
					else
					{
						pinyinStr += Character.toString(c);
					}

				}
			}
			catch (BadHanyuPinyinOutputFormatCombination e)
			{
				e.printStackTrace();
			}
			return pinyinStr;
		}
	}

	/**
	 * 汉字转换为汉语拼音首字母，英文字符不变
	 * 
	 * @param chinese
	 *            汉字
	 * @return 拼音
	 */
	public static String getFirstSpell(String chinese)
	{
		StringBuffer pybf = new StringBuffer();
		// A null argument throws here, because there is no empty check.
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char curchar : arr)
		{
			// Any non-ASCII character is looked up; if it has no reading, it is left out of the
			// result.
			if (curchar > 128)
			{
				try
				{
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, defaultFormat);
					if (temp != null)
					{
						pybf.append(temp[0].charAt(0));
					}
				}
				catch (BadHanyuPinyinOutputFormatCombination e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				pybf.append(curchar);
			}
		}
		// \W removes everything that is not a letter, digit or underscore. For example, "张 三!"
		// gives "zs".
		return pybf.toString().replaceAll("\\W", "").trim();
	}

	/**
	 * 汉字转换为汉语拼音首字母，英文字符不变
	 * 
	 * @param chinese
	 *            汉字
	 * @param isUpper
	 *            是否大写 true 大写
	 * @return 拼音
	 */
	public static String getFirstLetter(String chinese, boolean isUpper)
	{
		// The input must give non-empty pinyin: for null or blank input, getPingYin returns "" and
		// substring(0, 1) throws.
		String firstChar = getPingYin(chinese).substring(0, 1);
		if (isUpper)
		{
			return firstChar.toUpperCase();
		}
		else
		{
			return firstChar.toLowerCase();
		}
	}
}
