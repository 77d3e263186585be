/*
 * Backs a pickable, letter-sectioned list of contacts in which each row shows a section header, an
 * avatar, the display name and a read-only checkbox. Tapping a row sends the user to the shared
 * SelectedUsersHolder. The holder then calls back into this adapter's listener, which updates
 * selectedUsers, and selectedUsers is what drives the checkbox state. The signed-in user and any
 * ids passed to addSelectedUsers or addSelectedUsers1 are locked, with a greyed name and a "can't
 * check" icon. Section headers come from the first letter of each user's pinyin, with 35 used as
 * the bucket for anything outside A–Z.
 */
package com.jalbenia.yixian.wisdomtravel.adapter.im;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.ui.adapter.BaseListAdapter;
import com.jalbenia.im.core.utils.ResourceUtils;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.core.utils.UiUtils;
import com.jalbenia.yixian.wisdomtravel.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class SelectUsersAdapter extends BaseListAdapter<QBUser> {

    /**
     * Users drawn as checked; changed only through the holder callbacks and the add or clear
     * methods here, and may hold duplicates if the same user is added twice.
     */
    private List<QBUser> selectedUsers;
    /**
     * Ids that isAvailableForSelection refuses to toggle.
     */
    private List<String> initiallySelectedUsers;

    /**
     * The users list given to the constructor; section lookups index into it by adapter position.
     */
    private List<QBUser> qbUsers;

    public SelectUsersAdapter(Context context, List<QBUser> users) {
        super(context, users);

        this.qbUsers = users;
        selectedUsers = new ArrayList<>();
        // Seeds the signed-in user as checked so their own row renders ticked even though it can't
        // be toggled.
        selectedUsers.add(SharedPreferencesUtil.getQbUser());
        initiallySelectedUsers = new ArrayList<>();
        // The holder keeps a single user-change listener, so this replaces whatever was registered
        // before, such as another adapter's.
        SelectedUsersHolder.getInstance().setOnUserChangeListener(new SelectedUsersHolder.OnUserChangeListener() {
            @Override
            public void onUserAdd(QBUser u) {
                selectedUsers.add(u);
            }

            @Override
            public void onUserRemove(QBUser u) {
                Log.d("selectedUsers",selectedUsers.toString());
                selectedUsers.remove(u);
            }
        });
    }

    /**
     * Re-registers the same callbacks, needed after the holder's clear() nulls its listener or
     * another adapter takes it over; without it, row taps stop updating selectedUsers.
     */
    public void reSetOnUserChangeListener(){
        SelectedUsersHolder.getInstance().setOnUserChangeListener(new SelectedUsersHolder.OnUserChangeListener() {
            @Override
            public void onUserAdd(QBUser u) {
                selectedUsers.add(u);
            }

            @Override
            public void onUserRemove(QBUser u) {
                selectedUsers.remove(u);
            }
        });
    }

    public void clearSelectedUsers() {

        selectedUsers.clear();
    }

    /**
     * Marks each listed user as both checked and locked; ids with no matching user in the list are
     * ignored, and the inner break stops after the first match per user.
     */
    public void addSelectedUsers(List<String> hasInMeetingIds) {

        for (QBUser user : objectsList) {
            for (String id : hasInMeetingIds) {
                if (user.getId().equals(id)) {
                    Log.d("hasInMeetingIds",user.getId());
                    selectedUsers.add(user);
                    initiallySelectedUsers.add(user.getId());
                    break;
                }
            }
        }
    }
    /**
     * Same matching as addSelectedUsers, but only locks the users without checking them.
     */
    public void addSelectedUsers1(List<String> hasInMeetingIds) {

        for (QBUser user : objectsList) {
            for (String id : hasInMeetingIds) {
                if (user.getId().equals(id)) {
                    initiallySelectedUsers.add(user.getId());
                    break;
                }
            }
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final QBUser user = getItem(position);

        Log.i("getView", "getView-----------------------"+user);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_select_user, parent, false);
            holder = new ViewHolder();
            holder.firstLetter = (TextView) convertView.findViewById(R.id.first_letter);

            holder.layoutUserAvatar = convertView.findViewById(R.id.layout_user_avatar);
            holder.userImageView = (ImageView) convertView.findViewById(R.id.image_user);
            holder.avatarTextView = (TextView) convertView.findViewById(R.id.default_user_avatar);

            holder.loginTextView = (TextView) convertView.findViewById(R.id.text_user_name);
            holder.userCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_user);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int section = getSectionForPosition(position);
        Log.e("firstLetter", "" + section);
        // A header appears only on the first row of its section, e.g. the first user whose pinyin
        // starts with "Z" gets a "Z" header and the next "Z" rows hide it.
        if (position == getPositionForSection(section)) {
            holder.firstLetter.setVisibility(View.VISIBLE);
            if (section == 35) {
                holder.firstLetter.setText("#");
            } else if (!TextUtils.isEmpty(user.getFullNamePinyin())) {
                holder.firstLetter.setText(user.getFullNamePinyin().substring(0, 1).toUpperCase());
            }
        } else {
            holder.firstLetter.setVisibility(View.GONE);
        }

        holder.loginTextView.setText(user.getFinalName());
        if (isAvailableForSelection(user)) {
            holder.userCheckBox.setBackgroundResource(R.drawable.selector_user);
            holder.loginTextView.setTextColor(ResourceUtils.getColor(R.color.text_color_black));
        } else {
            holder.userCheckBox.setBackgroundResource(R.drawable.icon_cant_checked);
            holder.loginTextView.setTextColor(ResourceUtils.getColor(R.color.text_color_medium_grey));
        }
        String userName = user.getFinalName();
        if (TextUtils.isEmpty(user.getAvatar())) {
            String deaultAvatar = userName;
            // The fallback avatar text is the last two characters of the name, e.g. "Alice"
            // becomes "ce"; names of one or two characters are used whole, and the same text
            // always hashes to the same circle colour.
            if(deaultAvatar.length() > 2){
                deaultAvatar = deaultAvatar.substring(deaultAvatar.length() - 2, deaultAvatar.length());
            }
            int circleColor = UiUtils.getCircleColor(deaultAvatar.hashCode());
            // Assumes the avatar view's background is a GradientDrawable, since the cast fails
            // otherwise.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.avatarTextView.getBackground();
            gradientDrawable.setColor(circleColor);
            holder.avatarTextView.setText(deaultAvatar);
            holder.userImageView.setVisibility(View.GONE);
            holder.avatarTextView.setVisibility(View.VISIBLE);
        } else {
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
            options.error(R.drawable.icon_dialog_1v1);
            options.placeholder(R.drawable.icon_dialog_1v1);
            Glide.with(context).load(user.getAvatar()).apply(options).into(holder.userImageView);

            holder.userImageView.setVisibility(View.VISIBLE);
            holder.avatarTextView.setVisibility(View.GONE);
        }
        // Disabled so the checkbox never toggles on its own; the row click below is the only way
        // to change it.
        holder.userCheckBox.setEnabled(false);
        holder.userCheckBox.setChecked(selectedUsers.contains(user));

        final ViewHolder finalHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAvailableForSelection(user)) {
                    // The box is flipped first and its new state decides whether the user is put
                    // into or removed from the holder, which in turn calls onUserAdd or
                    // onUserRemove above.
                    finalHolder.userCheckBox.setChecked(!finalHolder.userCheckBox.isChecked());
                    if (finalHolder.userCheckBox.isChecked()) {
                        SelectedUsersHolder.getInstance().putUser(user);
                        Log.e("SelectedUsersHolder",user.getId());
                    } else {
                        SelectedUsersHolder.getInstance().removeUser(user);
                    }
                }
            }
        });

        return convertView;
    }

    protected static class ViewHolder {
        View layoutUserAvatar;
        ImageView userImageView;
        TextView avatarTextView;

        TextView loginTextView;

        CheckBox userCheckBox;

        TextView firstLetter;
    }

    public List<QBUser> getSelectedUsers() {
        return selectedUsers;
    }

    public List<String> getInitiallySelectedUsers() {
        return initiallySelectedUsers;
    }

    /**
     * With no signed-in user stored, every row is selectable.
     */
    protected boolean isAvailableForSelection(QBUser qbUser) {
        QBUser currentUser =  SharedPreferencesUtil.getQbUser();
        Log.i("userIsVailable", "isAvailableForSelection-------------------"+qbUser.getFullName());
        Log.i("userIsVailable", "currentUser-------------------"+(currentUser == null ? null : currentUser.getFullName()));
        // selection is available for everyone except current user and initially selected users
        return currentUser == null || (!currentUser.getId().equals(qbUser.getId())
        && !initiallySelectedUsers.contains(qbUser.getId()));
    }

    /**
     * Returns the char code of the upper-cased first pinyin letter, e.g. "zhang" gives 'Z' = 90;
     * empty pinyin or a first character outside A–Z gives 35.
     */
    public int getSectionForPosition(int position) {
        String pinyin  = "";
        if(TextUtils.isEmpty(qbUsers.get(position).getFullNamePinyin())){
            pinyin = "#";
        }else {
            pinyin = qbUsers.get(position).getFullNamePinyin().substring(0, 1).toUpperCase();
        }
        int firstChar = pinyin.charAt(0);
        if (firstChar >= 'A' && firstChar <= 'Z') {
            return (int) pinyin.charAt(0);
        } else {
            return 35;
        }
    }

    /**
     * Linear scan for the first index whose section equals the given one, so rows must be sorted
     * by pinyin for headers to appear once; returns -1 if nothing matches.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = "";
            if (qbUsers.get(i) != null && !TextUtils.isEmpty(qbUsers.get(i).getFullNamePinyin())) {
                char firstChar = qbUsers.get(i).getFullNamePinyin().substring(0, 1).toUpperCase().charAt(0);
                // Empty pinyin and non A–Z initials both belong to section 35, mirroring
                // getSectionForPosition.
                if ((firstChar < 'A' || firstChar > 'Z') && section == 35) {
                    return i;
                }
                sortStr = qbUsers.get(i).getFullNamePinyin().toUpperCase().substring(0, 1);
            } else if (qbUsers.get(i) != null && section == 35) {
                return i;
            }
            if (!TextUtils.isEmpty(sortStr)) {
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }

        return -1;
    }
}
