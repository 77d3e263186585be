/*
 * Turns chat text into styled spans and rewrites @-mentions between user ids and display names.
 * Bracketed tokens found in emojiName become image spans, and @-tokens become clickable spans
 * (dealExpression) or highlighted spans (dealExpression2). Each of these methods, like the string
 * helpers dealAtExpression, getAtSendString, getAtList and changeIdToName, handles only the first
 * match at or after a start offset and then calls itself on the updated text from just past that
 * match. User records come from QbUsersDbManager, and group nicknames come from NickNameDbHelper
 * keyed by the tId group id.
 */
package com.jalbenia.im.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalbenia.im.R;
import com.jalbenia.im.chat.ChatHelper;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.CoreApp;
import com.jalbenia.im.db.NickNameDbHelper;
import com.jalbenia.im.db.QbUsersDbManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
    /**
     * An entry's position picks its drawable: index i maps to the R.drawable field named "f" plus
     * the two-digit value i+1, so reordering or inserting entries changes which image each token
     * shows.
     */
    public static String[] emojiName = {"[呵呵]", "[哈哈]", "[吐舌]", "[啊]",
            "[酷]", "[怒]", "[开心]", "[汗]", "[泪]", "[黑线]", "[鄙视]", "[不高兴]",
            "[真棒]", "[钱]", "[疑问]", "[阴险]", "[吐]", "[咦]", "[委屈]", "[花心]",
            "[呼]", "[笑眼]", "[冷]", "[太开心]", "[滑稽]", "[勉强]", "[狂汗]",
            "[乖]", "[睡觉]", "[惊哭]", "[生气]", "[惊讶]", "[喷]",};

    /**
     * Mutates spannableString in place, adding one span per call and recursing for the rest;
     * matches that begin before start are skipped because earlier calls already handled them.
     */
    public static void dealExpression(Context context,
                                      SpannableString spannableString, Pattern patten, int start, final TextView tv, int textlen) {
        try {
            Matcher matcher = patten.matcher(spannableString);
            // Probing with find() and then resetting lets the TextView get LinkMovementMethod only
            // when something matched, which ClickableSpan needs to receive taps, while the loop
            // below still scans from the beginning.
            if (matcher.find()) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                matcher.reset();
            }
            int resId = 0;
            while (matcher.find()) {
                int type = 1;
                String group = matcher.group(1);
                String group2 = matcher.group(2);
                if (group == null) {
                    if (group2 == null) {
                        continue;
                    }
                    String key = group2;
                    int i = 0;
                    // Linear lookup of the token text; when nothing matches, i ends equal to
                    // emojiName.length and the token is skipped below.
                    while (i < emojiName.length) {
                        if (key.equals(emojiName[i])) {
                            resId = i + 1;
                            break;
                        }
                        i++;
                    }
                    if (matcher.start(2) < start || i == emojiName.length) {
                        continue;
                    }
                    // Example: "[酷]" is at index 4, so resId is 5 and the field read is "f05";
                    // index 9 and above use "f" + resId without padding, such as "f10".
                    Field field = R.drawable.class.getDeclaredField(
                            i < 9 ? "f0" + resId : "f" + resId);
                    // The static int resource id is read by reflection; a missing field throws
                    // NoSuchFieldException, which goes to the catch below.
                    int resourceId = Integer.parseInt(field.get(null).toString());
                    if (resourceId != 0) {
                        String biaoqing = group2;

                        Bitmap bitmap = BitmapFactory.decodeResource(
                                context.getResources(), resourceId);
                        // The bitmap is rescaled to a square with its own width as the side, so a
                        // 48×40 image becomes 48×48.
                        int size = bitmap.getWidth();
                        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
                                size, size, true);
                        ImageSpan span = new ImageSpan(newBitmap);

                        int strLen = biaoqing.length();
                        spannableString.setSpan(span,
                                matcher.start(2),
                                matcher.start(2) + strLen,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // The next call starts scanning just after this token; returning right
                        // after it leaves all later matches to that nested call.
                        start = matcher.start(2) + strLen;
                        if (start < spannableString.length()) {
                            dealExpression(context, spannableString, patten,
                                    start, tv, textlen);
                        }
                        return;
                    }
                } else {
                    // Group 1 is the whole @-token, so matcher.start() equals matcher.start(type)
                    // here.
                    if (matcher.start(type) < start) {
                        continue;
                    }
                    String monkey = group;
                    int start2 = matcher.start(type);
                    int end = start2 + monkey.length();

                    MyClickableSpan clickSpan = new MyClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            super.onClick(widget);
                        }
                    };
                    // The text between '@' and the token's end is taken as the user id, for
                    // example "abc" from "@abc".
                    String userId = spannableString.toString().substring(matcher.start() + 1, end);
                    // Only ids known to the local user table get the clickable span; unknown
                    // mentions stay plain but scanning still moves past them.
                    if (QbUsersDbManager.getInstance(context).getUserById(userId) != null) {
                        spannableString.setSpan(clickSpan, matcher.start(type), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    start = end;
                    if (start < spannableString.length()) {
                        dealExpression(context, spannableString, patten, start, tv, textlen);
                    }
                    return;
                }
            }
        } catch (Throwable th) {
            // Any throwable, including checked reflection exceptions, is rethrown unchanged, so
            // the caller's catch sees it.
            throw sneakyThrow(th);
        }
    }

    /**
     * Null or empty input yields an empty SpannableString; on an exception the message is logged
     * and the string is returned with whatever spans were set before the failure.
     */
    public static SpannableString getExpressionString(Context context,
                                                      String str, TextView textView, int textlen) {
        SpannableString spannableString = new SpannableString("");
        if (TextUtils.isEmpty(str)) {
            return spannableString;
        }
        spannableString = new SpannableString(str);
        // Group 1 matches '@' followed by CJK ideographs or word characters; group 2 matches the
        // same characters inside square brackets, the shape of every emojiName entry.
        Pattern sinaPatten = Pattern
                .compile("(@[\u4e00-\u9fa5\\w]+)|(\\[([\u4e00-\u9fa5\\w])+\\])");
        try {
            dealExpression(context, spannableString, sinaPatten, 0, textView,
                    textlen);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }

    public static boolean getAtExpressionString(String content, String accid) {
        Pattern atPatten = Pattern.compile("@[\u4e00-\u9fa5\\w]+");
        return ifSomeOneAtYou(content, new SpannableString(content), atPatten, accid);
    }

    public static boolean ifSomeOneAtYou(String aimString, SpannableString spannableString, Pattern patten, String accid) {
        Matcher matcher = patten.matcher(aimString);
        while (matcher.find()) {
            if (matcher.group().substring(1).equals(accid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces each "@"+24-character id with the best known name and returns the rewritten string;
     * textView, if non-null, only gets LinkMovementMethod.
     */
    public static String dealAtExpression(Context context, String str, String tId, int start, TextView textView) {
        QBUser user;
        // An id is taken as exactly 24 letters or digits; in a longer run only the first 24
        // characters form the match.
        Pattern atPatten = Pattern.compile("@[0-9A-Za-z]{24}");
        Matcher matcher = atPatten.matcher(str);
        StringBuilder sb = new StringBuilder(str);
        int end;
        if (matcher.find()) {
            if (textView != null) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            matcher.reset();
        }

        while (matcher.find()) {
            String group = matcher.group();
            if (group == null) {
                break;
            }
            // Matches before start were already rewritten by an earlier call in the recursion.
            if (matcher.start() < start) {
                continue;
            }
            int start2 = matcher.start();
            end = start2 + group.length();

            String userId = str.substring(matcher.start() + 1, end);
            //验证userId
            Log.w("验证userId","验证userId====="+userId);
            user = QbUsersDbManager.getInstance(context).getUserById(userId);
            // The group nickname is stored on the user before the precedence check below, so it
            // outranks the full name but not the memo.
            String nickName = NickNameDbHelper.getInstance(CoreApp.getInstance()).queryNickName(tId, userId);
            if (user != null) {
                user.setNickName(nickName);
            }
            // Precedence is memo, then group nickname, then full name; a user with none of these,
            // or no user, keeps the raw id.
            if (user != null && !TextUtils.isEmpty(user.getMemo())) {
                sb.replace(matcher.start() + 1, end, user.getMemo());
                // Example: with '@' at 0 and memo "Ann", sb becomes "@Ann…" and end is 3. The next
                // call therefore skips this token, whose '@' lies before 3.
                end = matcher.start() + user.getMemo().length();
            } else if (user != null && !TextUtils.isEmpty(user.getNickName())) {
                sb.replace(matcher.start() + 1, end, user.getNickName());
                end = matcher.start() + user.getNickName().length();
            } else if (user != null && !TextUtils.isEmpty(user.getFullName())) {
                sb.replace(matcher.start() + 1, end, user.getFullName());
                end = matcher.start() + user.getFullName().length();
            }
            if (end < sb.toString().length()) {
                return dealAtExpression(context, sb.toString(), tId, end, textView);
            }
            return sb.toString();
        }
        return sb.toString();
    }

    public static String getAtSendString(String str, int start, HashMap<String, String> userIdGroupNickNameMap, List<String> atList) {
        Pattern atPatten = Pattern.compile("@[\u4e00-\u9fa5\\w]+");
        Matcher matcher = atPatten.matcher(str);
        StringBuilder sb = new StringBuilder(str);
        if (matcher.find()) {
            matcher.reset();
        }
        while (matcher.find()) {
            String group = matcher.group();
            if (group == null) {
                break;
            }
            if (matcher.start() < start) {
                continue;
            }
            int end = matcher.start() + group.length();
            String userId = str.substring(matcher.start() + 1, end);
            // Tokens with no entry, or an empty one, are left unchanged and scanning resumes at
            // their original end.
            if (!TextUtils.isEmpty(userIdGroupNickNameMap.get(userId))) {
                sb.replace(matcher.start() + 1, end, userIdGroupNickNameMap.get(userId));
                end = matcher.start() + userIdGroupNickNameMap.get(userId).length();
                addIfAbsent(atList, userIdGroupNickNameMap.get(userId));
            }
            if (end < sb.toString().length()) {
                Log.w("sendChatMessage","sb.toString()======"+sb.toString());
                return getAtSendString(sb.toString(), end, userIdGroupNickNameMap, atList);
            } else {
                Log.w("sendChatMessage","return======"+sb.toString());
                return sb.toString();
            }
        }
        Log.w("sendChatMessage","return======"+sb.toString());
        return sb.toString();
    }


    /**
     * Appends tmpId only if no equal string is already present, using a linear equals scan, so
     * list order follows first appearance.
     */
    private static void addIfAbsent(List<String> strings, String tmpId) {
        for (String str : strings) {
            if (str.equals(tmpId)) {
                return;
            }
        }
        strings.add(tmpId);
    }

    /**
     * Returns the leading 24 letters or digits of str, or "" if str does not start with at least
     * 24 such characters; for example, "abc" gives "".
     */
    public static String getId(String str) {
        Pattern atPatten = Pattern.compile("^[0-9A-Za-z]{24}");
        Matcher matcher = atPatten.matcher(str);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * Collects the 24-character id after each '@' into atList without duplicates and returns that
     * same list; str itself is never changed.
     */
    public static List<String> getAtList(String str, int start, List<String> atList) {
        Pattern atPatten = Pattern.compile("@[0-9A-Za-z]{24}");
        Matcher matcher = atPatten.matcher(str);
        StringBuilder sb = new StringBuilder(str);
        if (matcher.find()) {
            matcher.reset();
        }
        while (matcher.find()) {
            String group = matcher.group();
            if (group == null) {
                break;
            }
            if (matcher.start() < start) {
                continue;
            }
            int start2 = matcher.start();
            int end = start2 + group.length();
            addIfAbsent(atList, str.substring(matcher.start() + 1, end));
            if (end < sb.toString().length()) {
                Log.w("sendChatMessage","sb.toString()======"+sb.toString());
                return getAtList(sb.toString(), end, atList);
            } else {
                Log.w("sendChatMessage","return======"+sb.toString());
                return atList;
            }
        }
        Log.w("sendChatMessage","return======"+sb.toString());
        return atList;
    }

    /**
     * 将 @id 转化成 @昵称
     */
    public static String changeIdToName(Context context, String str, int start) {
        // Each call rewrites at most one id that is at or after start, then recurses with the
        // adjusted offset.
        Pattern atPatten = Pattern.compile("@[0-9A-Za-z]{24}");
        Matcher matcher = atPatten.matcher(str);
        StringBuilder sb = new StringBuilder(str);
        if (matcher.find()) {
            matcher.reset();
        }
        while (matcher.find()) {
            String group = matcher.group();
            if (group == null) {
                break;
            }
            if (matcher.start() < start) {
                continue;
            }
            int end = matcher.start() + group.length();
            int length = sb.toString().length();
            String idStr = str.substring(matcher.start() + 1, end);
            // Ids whose user is unknown or has an empty full name are left in place; the call
            // continues after them, or stops when the id ends the string.
            QBUser user = QbUsersDbManager.getInstance(context).getUserById1(idStr);
            if (user == null || TextUtils.isEmpty(user.getFullName())) {
                if (end < length) {
                    Log.w("sendChatMessage","sb.toString()======"+sb.toString());
                    return changeIdToName(context, sb.toString(), end);
                }
                break;
            }
            // String.replace swaps every occurrence of this id in the whole text, not just this
            // match.
            String aaa = sb.toString().replace(idStr, user.getFullName());
            if (end < length) {
                Log.w("sendChatMessage","sb.toString()======"+sb.toString());
                // The offset moves back by the length lost. Example: '@' at 5 gives end 30 for a
                // 25-character token; with the name "Bob" the next start is 30 - 22 = 8, just
                // after "@Bob".
                return changeIdToName(context, aaa, end - (group.length() - user.getFullName().length()));
            } else {
                Log.w("sendChatMessage","return======"+aaa);
                return aaa;
            }
        }
        Log.w("sendChatMessage","return======"+sb.toString());
        return sb.toString();
    }

    public static SpannableString getExpressionString2(Context context,
                                                      String str, final String tId, TextView textView, final List<String> atList) {
        SpannableString spannableString = new SpannableString(str);
        // Unlike getExpressionString, a mention here is '@' followed by any run without spaces or
        // '@', so names that were already converted from ids still match.
        Pattern sinaPatten = Pattern
                .compile("(" + "@[^ @]+" + ")|(" + "\\[([\u4e00-\u9fa5\\w])+\\]" + ")");
        try {
            dealExpression2(context, spannableString, tId, sinaPatten, 0, textView,
                    atList);
        } catch (Exception e) {
            Log.e("dealExpression", e.toString());
        }
        return spannableString;
    }

    /**
     * Same single-match recursion as dealExpression, but a mention gets a background-colour span,
     * and only when isUserMentioned accepts it; tv must be non-null because it is dereferenced
     * once anything matches.
     */
    public static void dealExpression2(Context context,
                                       SpannableString spannableString, String tId, Pattern patten, int start, final TextView tv, List<String> atList) {
        try {
            Matcher matcher = patten.matcher(spannableString);
            if (matcher.find()) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                matcher.reset();
            }
            int resId = 0;
            while (matcher.find()) {
                int type = 1;
                String group = matcher.group(1);
                String group2 = matcher.group(2);
                if (group == null) {
                    if (group2 == null) {
                        continue;
                    }
                    String key = group2;
                    int i = 0;
                    while (i < emojiName.length) {
                        if (key.equals(emojiName[i])) {
                            resId = i + 1;
                            break;
                        }
                        i++;
                    }
                    if (matcher.start(2) < start || i == emojiName.length) {
                        continue;
                    }
                    Field field = R.drawable.class.getDeclaredField(
                            i < 9 ? "f0" + resId : "f" + resId);
                    int resourceId = Integer.parseInt(field.get(null).toString());
                    if (resourceId != 0) {
                        String biaoqing = group2;

                        Bitmap bitmap = BitmapFactory.decodeResource(
                                context.getResources(), resourceId);
                        int size = bitmap.getWidth();
                        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
                                size, size, true);
                        ImageSpan span = new ImageSpan(newBitmap);

                        int strLen = biaoqing.length();
                        spannableString.setSpan(span,
                                matcher.start(2),
                                matcher.start(2) + strLen,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        start = matcher.start(2) + strLen;
                        if (start < spannableString.length()) {
                            dealExpression2(context, spannableString, tId, patten,
                                    start, tv, atList);
                        }
                        return;
                    }
                } else {
                    if (matcher.start(type) < start) {
                        continue;
                    }
                    String monkey = group;
                    int start2 = matcher.start(type);
                    int end = start2 + monkey.length();

                    BackgroundColorSpan span = new BackgroundColorSpan(0xffffe6b5);

                    // The mention text without its '@' is compared against the current user's
                    // names for this group.
                    boolean spanable = isUserMentioned(context, atList, spannableString.toString().substring(matcher.start() + 1, end), tId);

                    if (spanable) {
                        spannableString.setSpan(span, matcher.start(type), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    start = end;
                    if (start < spannableString.length()) {
                        dealExpression2(context, spannableString, tId, patten, start, tv, atList);
                    }
                    return;
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Highlights only mentions of the signed-in user: the saved user's id must be in atList, and
     * userStr must equal that user's memo, group nickname or full name.
     */
    private static boolean isUserMentioned(Context context, List<String> atList, String userStr, String tId) {
        boolean spanable = false;
        String id = ChatHelper.getSavedUser().getId();

        // A null atList or one without the current id returns false before any database lookup.
        if (atList != null && atList.contains(id)) {
            spanable = true;
        }

        if (!spanable) {
            return false;
        }

        QBUser user = QbUsersDbManager.getInstance(context).getUserById(id);
        String nickName = NickNameDbHelper.getInstance(CoreApp.getInstance()).queryNickName(tId, id);
        user.setNickName(nickName);
        if (userStr.equals(user.getMemo())) {
            spanable = true;
        } else if (userStr.equals(user.getNickName())) {
            spanable = true;
        } else if (userStr.equals(user.getFullName())) {
            spanable = true;
        } else {
            spanable = false;
        }
        return spanable;
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so checked throwables pass without
        // a throws clause; the method never returns, and the return type only lets callers write
        // "throw sneakyThrow(th)".
        throw (T) thrown;
    }
}
