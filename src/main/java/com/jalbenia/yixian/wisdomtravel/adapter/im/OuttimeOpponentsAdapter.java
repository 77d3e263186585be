package com.jalbenia.yixian.wisdomtravel.adapter.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.ui.adapter.BaseListAdapter;
import com.jalbenia.yixian.wisdomtravel.R;

import java.util.List;

/**
 * The users who did not answer a group call, each a check box (id checkbox) that the host ticks
 * on item click.
 */
public class OuttimeOpponentsAdapter extends BaseListAdapter<QBUser> {

    public OuttimeOpponentsAdapter(Context context, List<QBUser> users) {
        super(context, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox checkBox = (CheckBox) convertView;
        if (checkBox == null) {
            checkBox = new CheckBox(context);
            checkBox.setId(R.id.checkbox);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }
        checkBox.setText(getItem(position).getFullName());
        return checkBox;
    }
}
