/*
 * Backs a grid for editing meeting members. Position 0 shows the first user in the list, the
 * following positions show removable participants, and two trailing cells hold an add button and a
 * remove toggle. The remove cell flips isEdit and refreshes the grid. In edit mode, participant
 * cells accept taps, and each tap removes that user from both the list and SelectedUsersHolder.
 * The add cell shows how many more people can be invited out of 14 and forwards taps to the
 * listener set through setOnAddClickListener.
 */
package com.jalbenia.yixian.wisdomtravel.adapter.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.yixian.wisdomtravel.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class GridEditUsersAdapter extends BaseAdapter {
    private Context context;
    private List<QBUser> list;
    LayoutInflater layoutInflater;
    /**
     * In edit mode, remove marks show, participant taps are enabled and the add cell is disabled.
     */
    private boolean isEdit = false;
    private OnAddClickListener addClickListener;

    public GridEditUsersAdapter(Context context, List<QBUser> list) {
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
       // Adds two cells after the users: the add cell at list.size() and the remove toggle at
       // list.size() + 1.
       return list.size()+2;
    }

    @Override
    public QBUser getItem(int i) {
        // Only user positions call this; the two trailing cells are built without it.
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View gView;
        // Each call inflates a new view, so the recycled view passed in is not reused.
        if (position == 0 ) {
            // Me
            QBUser user = getItem(position);

            gView = layoutInflater.inflate(R.layout.grid_item_edit_user, parent, false);
            ImageView imageAvatar = (ImageView) gView.findViewById(R.id.img_avatar);
            ImageView imageRemove = (ImageView) gView.findViewById(R.id.img_remove);
            ImageView imageIms = (ImageView) gView.findViewById(R.id.image_ims_calling);
            TextView textName = (TextView) gView.findViewById(R.id.text_name);
            TextView textUnregister = (TextView) gView.findViewById(R.id.text_unregister);

            textName.setText(user.getFullName());
            imageRemove.setVisibility(View.GONE);

            RequestOptions options = new RequestOptions();
            options.error(R.drawable.icon_dialog_1v1).placeholder(R.drawable.icon_dialog_1v1);
            Glide.with(context).load(user.getAvatar()).apply(options).into(imageAvatar);
            imageIms.setVisibility(View.GONE);
            textUnregister.setVisibility(View.GONE);

            // The first cell never reacts to taps and never shows a remove mark, so the user in
            // this cell cannot be removed from the grid.
            gView.setClickable(false);
            gView.setEnabled(false);
        } else if(position<list.size()) {
            // participant
            final QBUser user = getItem(position);

            gView = layoutInflater.inflate(R.layout.grid_item_edit_user, parent, false);
            ImageView imageAvatar = (ImageView) gView.findViewById(R.id.img_avatar);
            ImageView imageRemove = (ImageView) gView.findViewById(R.id.img_remove);
            ImageView imageIms = (ImageView) gView.findViewById(R.id.image_ims_calling);
            TextView textName = (TextView) gView.findViewById(R.id.text_name);
            TextView textUnregister = (TextView) gView.findViewById(R.id.text_unregister);
            textName.setText(user.getFullName());
            imageRemove.setVisibility(isEdit? View.VISIBLE:View.GONE);
            // Unlike the first cell, participant avatars get no placeholder or error image.
            Glide.with(context).load(user.getAvatar()).into(imageAvatar);
            imageIms.setVisibility(user.isIms() ? View.VISIBLE : View.GONE);
            textUnregister.setVisibility(user.getId().startsWith("phone:") ? View.VISIBLE : View.GONE);
            // Copied into a final local so the anonymous listener can capture the position.
            final int pos = position;
            gView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing a user shifts later users down by one, and notifyDataSetChanged
                    // rebuilds every cell so each captured position matches the list again.
                    list.remove(pos);
                    SelectedUsersHolder.getInstance().removeUser(user);
                    notifyDataSetChanged();
                }
            });
            // This runs after setOnClickListener, which itself makes the view clickable, so this
            // line decides whether taps work; outside edit mode they are ignored.
            gView.setClickable(isEdit);
            gView.setEnabled(isEdit);
        }

        // Add button
        else if( position == list.size()){

            gView = layoutInflater.inflate(R.layout.grid_item_add, null);
            TextView textAdd = (TextView)gView.findViewById(R.id.text_name);
            ImageView imageAdd = (ImageView)gView.findViewById(R.id.image_add);
            // Sets the cap on selected users, and the label shows the slots that remain; with 3
            // selected users, the text reads 可邀请11人.
            int SIZE = 14;
            imageAdd.setImageResource(isEdit? R.drawable.icon_add_meeting_member_unclickable:R.drawable.icon_add_meeting_member);
            gView.setEnabled(!isEdit );
            textAdd.setText("可邀请"+(SIZE-SelectedUsersHolder.getInstance().getSelectedUsers().size())+"人");
            // This check replaces the state set just above: the cell gets the active icon and is
            // enabled only when fewer than 14 users are selected and edit mode is off.
            if(SIZE >  SelectedUsersHolder.getInstance().getSelectedUsers().size() && !isEdit) {
                gView.setEnabled(true);
                imageAdd.setImageResource(R.drawable.icon_add_meeting_member);
            } else {
                gView.setEnabled(false);
                imageAdd.setImageResource(R.drawable.icon_add_meeting_member_unclickable);
            }
            // 点击事件监听
            gView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addClickListener.onAddClick();
                }
            });
        }
        // Remove button
        else {
            gView = layoutInflater.inflate(R.layout.grid_item_remove, null);
            TextView textRemove = (TextView)gView.findViewById(R.id.text_name);
            textRemove.setText("移除");

            gView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips edit mode and rebuilds all cells, so remove marks,
                    // participant taps and the add cell follow the new state.
                    isEdit = !isEdit;
                    notifyDataSetChanged();
                }
            });
        }
        return gView;
    }

   public interface OnAddClickListener{
        void onAddClick();
    }
    public void setOnAddClickListener(OnAddClickListener listener) {
        this.addClickListener = listener;
    }
}
