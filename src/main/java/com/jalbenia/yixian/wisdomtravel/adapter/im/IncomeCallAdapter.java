/*
 * Binds the users on a call to rows that show a name, an avatar and status badges. The name comes
 * from QbDialogUtils using the dialog and the user. The isIncoming flag hides the waiting label,
 * an id starting with "phone:" shows the unregistered label, and the IMS icon follows each user's
 * IMS flag.
 */
package com.jalbenia.yixian.wisdomtravel.adapter.im;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.utils.QbDialogUtils;
import com.jalbenia.yixian.wisdomtravel.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class IncomeCallAdapter extends RecyclerView.Adapter<IncomeCallAdapter.OpponentHolder> {

    private Context context;
    /**
     * Passed to QbDialogUtils to resolve names; the constructors without a dialog leave it null.
     */
    private QBChatDialog qbChatDialog;
    private List<QBUser> opponents;

    /**
     * When true the waiting label is hidden on every row; it defaults to false.
     */
    private boolean isIncoming = false;

    public IncomeCallAdapter(Context context,QBChatDialog qbChatDialog ,List<QBUser> opponents) {
        this.context = context;
        this.qbChatDialog = qbChatDialog;
        this.opponents = opponents;
    }

    public IncomeCallAdapter(Context context,QBChatDialog qbChatDialog ,boolean isIncoming ,List<QBUser> opponents) {
        this.context = context;
        this.qbChatDialog = qbChatDialog;
        this.opponents = opponents;
        this.isIncoming = isIncoming;
    }

    /**
     * Leaves qbChatDialog null and isIncoming false.
     */
    public IncomeCallAdapter(Context context , List<QBUser> opponents) {
        this.context = context;
        this.opponents = opponents;
    }

    /**
     * Takes no dialog, so qbChatDialog keeps its null default.
     */
    public IncomeCallAdapter(Context context , boolean isIncoming , List<QBUser> opponents) {
        this.context = context;
        this.qbChatDialog = qbChatDialog;
        this.opponents = opponents;
        this.isIncoming = isIncoming;
    }

    @Override
    public OpponentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates each row without a parent view.
        return new OpponentHolder(LayoutInflater.from(context).inflate(R.layout.item_audio_opponent, null));
    }

    @Override
    public void onBindViewHolder(OpponentHolder opponentHolder, int position) {
        QBUser user = opponents.get(position);

        String opponentName = QbDialogUtils.getUserName(qbChatDialog, user);
        opponentHolder.tvOpponentName.setText(opponentName);

        RequestOptions options =new RequestOptions();
        options.error(R.drawable.icon_dialog_1v1);
        options.placeholder(R.drawable.icon_dialog_1v1);
        Glide.with(context).load(user.getAvatar()).apply(options).into(opponentHolder.opponentAvatar);

        // The waiting label shows only for an outgoing call while the user is still waiting. For
        // example, outgoing and waiting gives VISIBLE, while incoming gives GONE either way.
        opponentHolder.tvWaiting.setVisibility(isIncoming || !user.isWaiting() ? View.GONE : View.VISIBLE);
        // An id that starts with phone: shows the text_unregister label.
        opponentHolder.tvUnregister.setVisibility(user.getId().startsWith("phone:") ? View.VISIBLE : View.GONE);
        // The IMS icon shows only for users whose IMS flag is set.
        opponentHolder.imageIms.setVisibility(!user.isIms() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return opponents.size();
    }

    /**
     * Looks up the five row views once for each created row.
     */
    public class OpponentHolder extends RecyclerView.ViewHolder{

        TextView tvOpponentName;
        TextView tvUnregister;
        TextView tvWaiting;
        ImageView opponentAvatar;
        ImageView imageIms;

        public OpponentHolder(View itemView) {
            super(itemView);
            tvOpponentName = (TextView) itemView.findViewById(R.id.text_caller_name);
            tvUnregister = (TextView) itemView.findViewById(R.id.text_unregister);
            tvWaiting = (TextView) itemView.findViewById(R.id.text_waiting);
            opponentAvatar = (ImageView) itemView.findViewById(R.id.image_caller_avatar);
            imageIms = (ImageView) itemView.findViewById(R.id.image_ims_calling);
        }
    }

}
