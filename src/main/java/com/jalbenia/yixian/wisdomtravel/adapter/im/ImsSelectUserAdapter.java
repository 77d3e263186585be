/*
 * Backs a list of users to pick for a call, with a first-letter header over groups of rows, and
 * tracks who is picked. Row taps send picks and unpicks to the shared SelectedUsersHolder. A new
 * pick is allowed only while the holder has fewer than 14 users. The listener this adapter sets on
 * that holder copies each add and remove into selectedUsers, which getView reads to set the check
 * marks. The current user, and ids passed to either addSelectedUsers method, are locked by
 * isAvailableForSelection, and audio mode with IMS on offers a normal or an IMS pick per row.
 */
package com.jalbenia.yixian.wisdomtravel.adapter.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.ui.adapter.BaseListAdapter;
import com.jalbenia.im.core.utils.PinyinUtils;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.yixian.wisdomtravel.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ImsSelectUserAdapter extends BaseListAdapter<QBUser> {


    /**
     * The list given to the constructor; both section methods index into it by position.
     */
    private List<QBUser> qbUsers;
    /**
     * Users shown as picked; it starts with the stored current user and then changes through the
     * holder listener's callbacks.
     */
    private List<QBUser> selectedUsers;
    /**
     * Ids locked as already chosen; isAvailableForSelection refuses them, and no method here
     * removes them.
     */
    private List<String> initiallySelectedUsers;
    /**
     * Fixed at construction; when false every row uses the single checkbox whatever the IMS
     * setting is.
     */
    private boolean isAudio;

    /**
     * Seeds selectedUsers with the stored current user so that user is counted and checked from
     * the start. It then sets this adapter's listener on the holder singleton so the holder's adds
     * and removes reach selectedUsers.
     */
    public ImsSelectUserAdapter(Context context, List<QBUser> users ,boolean isAudio) {
        super(context, users);
        this.qbUsers = users;
        this.isAudio = isAudio;
        selectedUsers = new ArrayList<>();
        selectedUsers.add(SharedPreferencesUtil.getQbUser());
        initiallySelectedUsers = new ArrayList<>();
        SelectedUsersHolder.getInstance().setOnUserChangeListener(new SelectedUsersHolder.OnUserChangeListener() {
            @Override
            public void onUserAdd(QBUser user) {

                selectedUsers.add(user);
            }

            @Override
            public void onUserRemove(QBUser user) {
                Log.d("selectedUsers",selectedUsers.toString());
                selectedUsers.remove(user);


            }
        });
    }

    /**
     * Sets the same kind of listener on the singleton again, without the log line, so the holder's
     * add and remove callbacks update this adapter's selectedUsers.
     */
    public void reSetOnUserChangeListener() {
        SelectedUsersHolder.getInstance().setOnUserChangeListener(new SelectedUsersHolder.OnUserChangeListener() {
            @Override
            public void onUserAdd(QBUser user) {
                selectedUsers.add(user);
            }

            @Override
            public void onUserRemove(QBUser user) {
                selectedUsers.remove(user);
            }
        });
    }

    /**
     * Empties the picks, including the current user seeded by the constructor;
     * initiallySelectedUsers is left alone, so those rows stay locked.
     */
    public void clearSelectedUsers(){
        selectedUsers.clear();
    }

    /**
     * Marks users already in the meeting as both picked and locked. It walks objectsList in its
     * own order and breaks at the first matching id, so a user is added once per call even if its
     * id repeats in the argument. For example, rows a,b,c with ids [c,a] add a and then c. Calling
     * it twice adds the same users twice.
     */
    public void addSelectedUsers(List<String> hasInMeetingIds){
    for (QBUser q:objectsList){
        for (String id:hasInMeetingIds){
            if (q.getId().equals(id)){
                Log.d("hasInMeetingIds",q.getId());
                selectedUsers.add(q);
                initiallySelectedUsers.add(q.getId());
                break;
            }
        }
    }

    }

    /**
     * Like addSelectedUsers, but it only locks the matching users; it does not add them to
     * selectedUsers, so their rows are not checked unless that list already holds them.
     */
    public void addSelectedUsers1(List<String> hasInMeetingIds){
        for (QBUser q:objectsList){
            for (String id:hasInMeetingIds){
                if (q.getId().equals(id)){
                    initiallySelectedUsers.add(q.getId());
                    break;
                }
            }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QBUser user = getItem(position);
        final ViewHolder holder;

        // Views are inflated and cached only for a new row; a recycled row reuses its holder,
        // which is why every listener and check state below is set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_ims_select_user, parent, false);
            holder = new ViewHolder();

            holder.firstLetter = (TextView) convertView.findViewById(R.id.first_letter);

            holder.layoutNormalCheck = convertView.findViewById(R.id.layout_checkbox_normal);
            holder.layoutImsCheck = convertView.findViewById(R.id.layout_checkbox_ims);

            holder.userImageView = (ImageView) convertView.findViewById(R.id.image_user);
            holder.loginTextView = (TextView) convertView.findViewById(R.id.text_user_name);

            holder.normalCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_normal);
            holder.imsCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_ims);
            holder.userCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_user);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A header shows only on the first row in the list whose section equals this row's
        // section, found by scanning from the top.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.firstLetter.setVisibility(View.VISIBLE);
            // Section 35 is the bucket for names that do not start with A to Z and is shown as #.
            // Otherwise the letter is taken with the same memo, nickname, full-name-pinyin
            // priority used to compute the section.
            if (section == 35){
                holder.firstLetter.setText("#");
            }else if (!TextUtils.isEmpty(user.getMemo())){
                holder.firstLetter.setText(PinyinUtils.getPingYin(user.getMemo()).substring(0, 1).toUpperCase());
            }  else if (!TextUtils.isEmpty(user.getNickName())) {
                holder.firstLetter.setText(PinyinUtils.getPingYin(user.getNickName()).substring(0, 1).toUpperCase());
            } else if (!TextUtils.isEmpty(user.getFullNamePinyin())) {
                holder.firstLetter.setText(user.getFullNamePinyin().substring(0, 1).toUpperCase());
            }
        } else {
            holder.firstLetter.setVisibility(View.GONE);
        }

        Log.w("hasIms","hasIms"+ SharedPreferencesUtil.hasIms());
        // There are three cases. Not audio, or audio without IMS, uses one checkbox toggled by
        // tapping the whole row; audio with IMS shows separate normal and IMS choices.
        if (!isAudio){
            holder.userCheckBox.setVisibility(View.VISIBLE);
            holder.layoutNormalCheck.setVisibility(View.GONE);
            holder.layoutImsCheck.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvailableForSelection(user)){
                        // The cap applies only to new picks. Unchecking always works, while
                        // checking needs the holder to hold fewer than 14; with 14 held, a tap on
                        // an unchecked row only shows the limit toast.
                        if (holder.userCheckBox.isChecked() || SelectedUsersHolder.getInstance().getSelectedUsers().size() < 14){
                            holder.userCheckBox.setChecked(!holder.userCheckBox.isChecked());
                            if (holder.userCheckBox.isChecked()){
                                SelectedUsersHolder.getInstance().putUser(user);
                            }else {
                                SelectedUsersHolder.getInstance().removeUser(user);
                            }
                        }else {
                            Toaster.shortToast("超过最大选择数量");
                        }
                    }
                }
            });
        } else if (SharedPreferencesUtil.hasIms()){
            holder.userCheckBox.setVisibility(View.GONE);
            holder.layoutNormalCheck.setVisibility(View.VISIBLE);
            holder.layoutImsCheck.setVisibility(View.VISIBLE);

            // Picking normal clears this row's IMS box and stores the user with the IMS flag off;
            // a tap when the box is already checked unpicks the user.
            holder.layoutNormalCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvailableForSelection(user)){
                        if (holder.normalCheckBox.isChecked() || SelectedUsersHolder.getInstance().getSelectedUsers().size() < 14){
                            if (!holder.normalCheckBox.isChecked()) {
                                holder.normalCheckBox.setChecked(true);
                                holder.imsCheckBox.setChecked(false);
                            } else {
                                holder.normalCheckBox.setChecked(false);
                            }
                            if (holder.normalCheckBox.isChecked()){
                                // The flag is written onto the shared QBUser object, and getView
                                // later reads it to choose which box to check.
                                user.setIms(false);
                                SelectedUsersHolder.getInstance().putUser(user);
                            }else {
                                SelectedUsersHolder.getInstance().removeUser(user);
                            }
                        }else {
                            Toaster.shortToast("超过最大选择数量");
                        }

                    }
                }
            });
            holder.layoutImsCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvailableForSelection(user)) {
                        if (holder.imsCheckBox.isChecked() || SelectedUsersHolder.getInstance().getSelectedUsers().size() < 14){
                            if (!holder.imsCheckBox.isChecked()) {
                                // An IMS pick needs a phone number; without one the row is left as it is.
                                if (TextUtils.isEmpty(user.getPhone())) {
                                    return;
                                }
                                holder.imsCheckBox.setChecked(true);
                                holder.normalCheckBox.setChecked(false);
                            } else {
                                holder.imsCheckBox.setChecked(false);
                            }
                            // A checked result stores the user with the IMS flag on; an unchecked
                            // result removes the user from the holder.
                            if (holder.imsCheckBox.isChecked()){
                                if (!TextUtils.isEmpty(user.getPhone())){
                                    user.setIms(true);
                                    SelectedUsersHolder.getInstance().putUser(user);
                                }
                            }else {
                                SelectedUsersHolder.getInstance().removeUser(user);
                            }
                        }else {
                            Toaster.shortToast("超过最大选择数量");
                        }
                    }
                }
            });
        } else {
            // Same single-checkbox behaviour as the non-audio branch, used for audio when IMS is
            // off.
            holder.userCheckBox.setVisibility(View.VISIBLE);
            holder.layoutNormalCheck.setVisibility(View.GONE);
            holder.layoutImsCheck.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvailableForSelection(user)) {
                        if (holder.userCheckBox.isChecked() || SelectedUsersHolder.getInstance().getSelectedUsers().size() < 14){
                            holder.userCheckBox.setChecked(!holder.userCheckBox.isChecked());
                            if (holder.userCheckBox.isChecked()) {
                                SelectedUsersHolder.getInstance().putUser(user);
                            } else {
                                SelectedUsersHolder.getInstance().removeUser(user);
                            }
                        }else {
                            Toaster.shortToast("超过最大选择数量");
                        }
                    }
                }
            });
        }

        // Shows the nickname when it is set, otherwise whatever getFinalName returns.
        if (!TextUtils.isEmpty(user.getNickName())) {
            holder.loginTextView.setText(user.getNickName());
        } else {
            holder.loginTextView.setText(user.getFinalName());
        }

        // Locked rows get the grey box background and a box checked by their IMS flag; the
        // selectedUsers check below then sets the final state.
        if (isAvailableForSelection(user)) {
            holder.normalCheckBox.setBackgroundResource(R.drawable.selector_ims_blue);
            holder.imsCheckBox.setBackgroundResource(R.drawable.selector_ims_blue);
        } else {
            holder.normalCheckBox.setBackgroundResource(R.drawable.selector_ims_grey);
            holder.imsCheckBox.setBackgroundResource(R.drawable.selector_ims_grey);
            if (user.isIms()){
                holder.imsCheckBox.setChecked(true);
            }else {
                holder.normalCheckBox.setChecked(true);
            }
        }
        // The checkbox is disabled and driven only by code. On each bind its state is rebuilt from
        // selectedUsers, so a tap's toggle survives recycling only if the holder callback put the
        // user into that list.
        holder.userCheckBox.setEnabled(false);
        holder.userCheckBox.setChecked(selectedUsers.contains(user));
        // For a picked user exactly one of the two boxes is checked, chosen by its IMS flag;
        // otherwise all three boxes are cleared.
        if (selectedUsers.contains(user)) {
            holder.userCheckBox.setChecked(true);
            if (user.isIms()){
                holder.normalCheckBox.setChecked(false);
                holder.imsCheckBox.setChecked(true);
            }else {
                holder.normalCheckBox.setChecked(true);
                holder.imsCheckBox.setChecked(false);
            }
        } else {
            holder.userCheckBox.setChecked(false);
            holder.normalCheckBox.setChecked(false);
            holder.imsCheckBox.setChecked(false);
        }

        // The same default icon is the placeholder while loading and the fallback when the avatar
        // fails to load.
        RequestOptions options =new RequestOptions();
        options.error(R.drawable.icon_dialog_1v1);
        options.placeholder(R.drawable.icon_dialog_1v1);
        Glide.with(context).load(user.getAvatar()).apply(options).into(holder.userImageView);
        return convertView;
    }

    /**
     * Returns the live list, so later callbacks and clears are visible to the caller.
     */
    public List<QBUser> getSelectedUsers() {
        return selectedUsers;
    }

    public List<String> getInitiallySelectedUsers() {
        return initiallySelectedUsers;
    }

    /**
     * Everyone is selectable when no current user is stored; otherwise the current user and any
     * locked id are not. For example, with current id u1 and locked [u2], u1 and u2 return false
     * and u3 returns true.
     */
    protected boolean isAvailableForSelection(QBUser user) {
        QBUser currentUser = SharedPreferencesUtil.getQbUser();
        return currentUser == null || (!currentUser.getId().equals(user.getId())
                && !initiallySelectedUsers.contains(user.getId()));
    }

    /**
     * Returns the character code of the uppercased first letter of the memo, else the nickname
     * (both through pinyin), else the full-name pinyin, if it lies in A to Z. It returns 35
     * otherwise or when all three are empty. For example, with no memo or nickname, full-name
     * pinyin "li si" gives 'L' (76) and "3d" gives 35.
     */
    public int getSectionForPosition(int position) {
        if (!TextUtils.isEmpty(qbUsers.get(position).getMemo())){
            return PinyinUtils.getPingYin(qbUsers.get(position).getMemo()).substring(0, 1).toUpperCase().charAt(0) >= 'A'
                    && PinyinUtils.getPingYin(qbUsers.get(position).getMemo()).substring(0, 1).toUpperCase().charAt(0) <= 'Z' ? PinyinUtils.getPingYin(qbUsers.get(position).getMemo()).substring(0, 1).toUpperCase().charAt(0) : 35;
        }else if (!TextUtils.isEmpty(qbUsers.get(position).getNickName())) {
            return PinyinUtils.getPingYin(qbUsers.get(position).getNickName()).substring(0, 1).toUpperCase().charAt(0) >= 'A'
                    && PinyinUtils.getPingYin(qbUsers.get(position).getNickName()).substring(0, 1).toUpperCase().charAt(0) <= 'Z' ? PinyinUtils.getPingYin(qbUsers.get(position).getNickName()).substring(0, 1).toUpperCase().charAt(0) : 35;
        } else if (!TextUtils.isEmpty(qbUsers.get(position).getFullNamePinyin())) {
            return qbUsers.get(position).getFullNamePinyin().substring(0, 1).toUpperCase().charAt(0) >= 'A'
                    && qbUsers.get(position).getFullNamePinyin().substring(0, 1).toUpperCase().charAt(0) <= 'Z' ? qbUsers.get(position).getFullNamePinyin().substring(0, 1).toUpperCase().charAt(0) : 35;
        }
        return 35;
    }

    /**
     * Returns the first row index whose section is the given one, or -1 if there is none. It uses
     * the same name priority as getSectionForPosition; for 35 it matches the first row whose
     * letter is outside A to Z or that has none of the names.
     */
    public int getPositionForSection(int section) {
        String sortStr;
        for (int i = 0; i < getCount(); ++i) {
            sortStr = "";
            if (!TextUtils.isEmpty(qbUsers.get(i).getMemo())){
                if (!(PinyinUtils.getPingYin(qbUsers.get(i).getMemo()).substring(0, 1).toUpperCase().charAt(0) >= 'A'
                        && PinyinUtils.getPingYin(qbUsers.get(i).getMemo()).substring(0, 1).toUpperCase().charAt(0) <= 'Z')  && section == 35){
                    return i;
                }
                sortStr = PinyinUtils.getPingYin(qbUsers.get(i).getMemo()).substring(0, 1);
            } else if(!TextUtils.isEmpty(qbUsers.get(i).getNickName())) {
                if (!(PinyinUtils.getPingYin(qbUsers.get(i).getNickName()).substring(0, 1).toUpperCase().charAt(0) >= 'A'
                        && PinyinUtils.getPingYin(qbUsers.get(i).getNickName()).substring(0, 1).toUpperCase().charAt(0) <= 'Z') && section == 35){
                    return i;
                }
                sortStr = PinyinUtils.getPingYin(qbUsers.get(i).getNickName()).substring(0, 1);
            } else if (!TextUtils.isEmpty(qbUsers.get(i).getFullNamePinyin())) {
                if (!(qbUsers.get(i).getFullNamePinyin().substring(0, 1).toUpperCase().charAt(0) >= 'A'
                        && qbUsers.get(i).getFullNamePinyin().substring(0, 1).toUpperCase().charAt(0) <= 'Z') && section==35){
                    return i;
                }
                sortStr = qbUsers.get(i).getFullNamePinyin().substring(0, 1);
            }
            // A row with none of the three names belongs to section 35.
            if (TextUtils.isEmpty(sortStr)) {
                if (section == 35) {
                    return i;
                }
            } else {
                // Uppercasing before the comparison lets a lowercase first letter match its A to Z
                // section.
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Views of one row, cached in the row's tag; the three checkboxes and two layouts serve the
     * two selection styles chosen in getView.
     */
    protected static class ViewHolder {
        TextView firstLetter;
        TextView loginTextView;
        ImageView userImageView;
        CheckBox normalCheckBox;
        CheckBox imsCheckBox;
        CheckBox userCheckBox;
        View layoutNormalCheck;
        View layoutImsCheck;
    }
}
