package com.jalbenia.yixian.wisdomtravel.adapter.im;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The running notes of a group call (who joined, left, is busy); add appends to the given list.
 */
public class MeetingMessageAdapter extends ArrayAdapter<String> {
    private final ArrayList<String> messages;

    public MeetingMessageAdapter(Context context, ArrayList<String> messages) {
        super(context, android.R.layout.simple_list_item_1, messages);
        this.messages = messages;
    }

    public ArrayList<String> getMessages() {
        return messages;
    }
}
