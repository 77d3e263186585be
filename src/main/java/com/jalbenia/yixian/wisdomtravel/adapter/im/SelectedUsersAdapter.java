/*
 * Lists the users already chosen, each with an avatar, a name, an optional calling icon and a
 * label for ids with the "phone:" prefix. The delete button removes the user from this list and
 * from the shared SelectedUsersHolder, then redraws. Removing the user from the holder also lets
 * the picker adapter untick them through its listener.
 */
package com.jalbenia.yixian.wisdomtravel.adapter.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.ui.adapter.BaseListAdapter;
import com.jalbenia.yixian.wisdomtravel.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class SelectedUsersAdapter extends BaseListAdapter<QBUser> {
    private Context context;
    /**
     * The constructor's list, mutated in place when a row is deleted.
     */
    private List<QBUser> qbUsers;

    public SelectedUsersAdapter(Context context, List<QBUser> users) {
        super(context, users);
        this.context = context;

        qbUsers = users;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QBUser user = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_selected_user, parent, false);
            holder = new ViewHolder();
            holder.userImageView = (ImageView) convertView.findViewById(R.id.image_user);
            holder.imageDelete = (ImageView) convertView.findViewById(R.id.image_delete);
            holder.imageIms = (ImageView) convertView.findViewById(R.id.image_ims_calling);
            holder.loginTextView = (TextView) convertView.findViewById(R.id.text_user_name);
            holder.textUnregister = (TextView) convertView.findViewById(R.id.text_unregister);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.loginTextView.setText(user.getFullName());
        // The fixed background stays visible behind the image while Glide loads the avatar.
        holder.userImageView.setBackgroundResource(R.drawable.icon_dialog_1v1);
        Glide.with(context).load(user.getAvatar()).into(holder.userImageView);
        holder.imageIms.setVisibility(user.isIms() ? View.VISIBLE : View.GONE);
        holder.textUnregister.setVisibility(user.getId().startsWith("phone:") ? View.VISIBLE : View.GONE);
        holder.imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal goes through both the local list and the holder so both views of the
                // selection agree, and notifyDataSetChanged redraws the shortened list.
                qbUsers.remove(user);
                SelectedUsersHolder.getInstance().removeUser(user);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView userImageView;
        ImageView imageDelete;
        ImageView imageIms;

        TextView loginTextView;
        TextView textUnregister;
    }

}
