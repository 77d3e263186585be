/*
 * Orders contacts by the first letter of a pinyin sort key. The key comes from the memo, then the
 * nickname, then the stored full-name pinyin.
 */
package com.jalbenia.im.core.utils;

import android.text.TextUtils;

import com.jalbenia.im.contacts.model.QBUser;

import java.util.Comparator;

public class PinyinComparator implements Comparator<QBUser>
{
	/**
	 * Reset at the start of each compare, so values from an earlier comparison never carry over.
	 */
	private String firstPinyin;
	private String secondPinyin;
	
	/*
	 * 
	 * 参数列表：
	 * 
	 * 第一个参数：第一比较参数；
	 * 
	 * 第二个参数：第二比较参数； 返回值：负整数：第一参数小于第二个参数；零：第一参数等于第二个参数；整数：第一参数大于第二个参数
	 */
	public int compare(QBUser first, QBUser second)
	{
		int flag = 0;
		firstPinyin = null;
		secondPinyin = null;
		// The memo and nickname go through PinyinUtils.getPingYin, while the full-name pinyin is
		// used as stored; the first non-empty source wins.
		if (!TextUtils.isEmpty(first.getMemo()))
		{
			firstPinyin = PinyinUtils.getPingYin(first.getMemo());
		}
		else if(!TextUtils.isEmpty(first.getNickName()))
		{
			firstPinyin = PinyinUtils.getPingYin(first.getNickName());
		}
		else if (!TextUtils.isEmpty(first.getFullNamePinyin()))
		{
			firstPinyin = first.getFullNamePinyin();
		}


		if (!TextUtils.isEmpty(second.getMemo()))
		{
			secondPinyin = PinyinUtils.getPingYin(second.getMemo());
		}
		else if(!TextUtils.isEmpty(second.getNickName()))
		{
			secondPinyin = PinyinUtils.getPingYin(second.getNickName());
		}
		else if (!TextUtils.isEmpty(second.getFullNamePinyin()))
		{
			secondPinyin = second.getFullNamePinyin();
		}
		// If either user has no key, the pair compares as equal.
		if (!TextUtils.isEmpty(firstPinyin) && !TextUtils.isEmpty(secondPinyin))
		{
			boolean sameFirst = firstPinyin.substring(0, 1).equals(secondPinyin.substring(0, 1));
			// When the initials differ, "@" sorts first and "#" sorts last.
			if (!sameFirst && (firstPinyin.substring(0, 1).equals("@") || secondPinyin.substring(0, 1).equals("#")))
			{
				return -1;
			}
			else if (!sameFirst && (firstPinyin.substring(0, 1).equals("#") || secondPinyin.substring(0, 1).equals("@")))
			{
				return 1;
			}
			int firstQp = firstPinyin.toUpperCase().charAt(0);
			int secondQp = secondPinyin.toUpperCase().charAt(0);
			// 非字母排在字母之后
			if (firstQp < 'A' || firstQp > 'Z')
			{
				// Adding 'Z' (90) pushes non-letters past every letter: '1' (49) becomes 139,
				// which is above 'Z' at 90.
				firstQp += 'Z';
			}
			if (secondQp < 'A' || secondQp > 'Z')
			{
				secondQp += 'Z';
			}
			if (firstQp == secondQp)
				return 0;
			// Only the first character is compared, so "Li" and "Liu" compare equal.
			return firstQp <= secondQp ? -1 : 1;
		}
		return flag;
	}

}
