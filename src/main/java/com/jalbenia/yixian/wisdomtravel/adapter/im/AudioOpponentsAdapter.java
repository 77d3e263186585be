/*
 * Shows the participants of an audio call in a RecyclerView, with one extra cell after the last
 * participant that holds an invite button. getItemViewType returns a layout id as the view type,
 * and onCreateViewHolder inflates that id directly and picks the holder from it. Opponent rows
 * show the dialog-aware name, the avatar and status labels. The invite button is shown only when
 * callerId matches the current IM user, and its taps go to the listener set through
 * setOnInviteClickListener.
 */
package com.jalbenia.yixian.wisdomtravel.adapter.im;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.utils.QbDialogUtils;
import com.jalbenia.yixian.wisdomtravel.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class AudioOpponentsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<QBUser> opponents;
    private QBChatDialog qbChatDialog;
    /**
     * When true, every bound row hides the waiting label, whatever the user's waiting state.
     */
    private boolean isIncoming = false;
    private OnInviteClickListener mListener;
    /**
     * Only the first constructor sets this; while it stays null, the invite button is hidden.
     */
    private String callerId;

    public AudioOpponentsAdapter(Context context, QBChatDialog qbDialog, List<QBUser> opponents, String callerId) {
        this.context = context;
        this.qbChatDialog = qbDialog;
        this.opponents = opponents;
        this.callerId = callerId;
    }

    /**
     * Leaves callerId null, so an adapter built here always hides the invite button.
     */
    public AudioOpponentsAdapter(Context context, QBChatDialog qbDialog, boolean isIncoming, List<QBUser> opponents) {
        this.context = context;
        this.qbChatDialog=qbDialog;
        this.opponents = opponents;
        this.isIncoming = isIncoming;

    }

    public AudioOpponentsAdapter(Context context, List<QBUser> opponents) {
        this.context = context;
        this.opponents = opponents;
    }

    public AudioOpponentsAdapter(Context context, boolean isIncoming, List<QBUser> opponents) {
        this.context = context;
        this.qbChatDialog=qbChatDialog;
        this.opponents = opponents;
        this.isIncoming = isIncoming;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is already a layout resource id, so it is inflated as is and compared to pick
        // the holder class.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return viewType == R.layout.item_audio_opponent ? new OpponentHolder(view) : new InviteHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OpponentHolder) {
            QBUser opponent = opponents.get(position);
            OpponentHolder opponentHolder = ((OpponentHolder) holder);
            // The dialog is passed for name lookup; it stays null for the constructors that never
            // assign it.
            String userName = QbDialogUtils.getUserName(qbChatDialog, opponent);
            opponentHolder.tvOpponentName.setText(userName);


            RequestOptions options = new RequestOptions();
            // The same icon is shown while the avatar loads and when it fails to load.
            options.error(R.drawable.icon_dialog_1v1).placeholder(R.drawable.icon_dialog_1v1);
            Glide.with(context).load(opponent.getAvatar()).apply(options).into(opponentHolder.opponentAvatar);

            opponentHolder.tvWaiting.setVisibility(!isIncoming && opponent.isWaiting() ? View.VISIBLE : View.GONE);
            // Ids that begin with "phone:" get the unregister label.
            opponentHolder.tvUnregister.setVisibility(opponent.getId().startsWith("phone:") ? View.VISIBLE : View.GONE);
            opponentHolder.imageIms.setVisibility(opponent.isIms() ? View.VISIBLE : View.GONE);


        } else if (holder instanceof InviteHolder) {
            InviteHolder inviteHolder = (InviteHolder) holder;

            // A listener is attached on each bind, and it calls whichever invite listener was last
            // set through setOnInviteClickListener.
            inviteHolder.imageInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onInviteClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns one more than the participant count to make room for the invite cell, so an
        // empty list still yields one row.
        return opponents.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last participant is the invite cell; with 3 opponents,
        // positions 0 to 2 are opponents and position 3 is the invite cell.
        return position == opponents.size() ? R.layout.item_meeting_invite : R.layout.item_audio_opponent;
    }


    public class OpponentHolder extends RecyclerView.ViewHolder {
        TextView tvOpponentName;
        TextView tvUnregister;
        ImageView imageIms;
        ImageView opponentAvatar;
        TextView tvWaiting;
        public OpponentHolder(View itemView) {
            super(itemView);

            tvOpponentName = itemView.findViewById(R.id.text_caller_name);
            tvUnregister = itemView.findViewById(R.id.text_unregister);
            tvWaiting = itemView.findViewById(R.id.text_waiting);
            opponentAvatar=itemView.findViewById(R.id.image_caller_avatar);
            imageIms = (ImageView) itemView.findViewById(R.id.image_ims_calling);


        }
    }

    public class InviteHolder extends RecyclerView.ViewHolder {
        ImageView imageInvite;
        public InviteHolder(View itemView) {
            super(itemView);
            imageInvite = itemView.findViewById(R.id.image_meeting_invite);

            // Visibility is decided once, when the holder is created, by comparing callerId with
            // the current IM user's id; rebinding does not recheck it.
            if(callerId != null && callerId.equals(IMManager.getCurrentUser().getId())){
                imageInvite.setVisibility(View.VISIBLE);
            }
            else {
                imageInvite.setVisibility(View.GONE);
            }


        }
    }

    public interface OnInviteClickListener {
        void onInviteClick();
    }
    public void setOnInviteClickListener(OnInviteClickListener listener) {
        this.mListener = listener;
    }
}
