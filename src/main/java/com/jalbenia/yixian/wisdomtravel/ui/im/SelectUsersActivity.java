/*
 * Shows the users picked so far, read from the SelectedUsersHolder singleton, in a grid. The title
 * bar's back button closes the screen.
 */
package com.jalbenia.yixian.wisdomtravel.ui.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalbenia.im.core.ui.activity.CoreBaseActivity;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.adapter.im.SelectedUsersAdapter;
import com.jalbenia.yixian.wisdomtravel.adapter.im.SelectedUsersHolder;

/**
 * The users picked so far in a picker (SelectedUsersHolder); deleting one here takes it out of
 * the selection.
 */
public class SelectUsersActivity extends CoreBaseActivity {

    /**
     * Needs no extras, because everything shown comes from the holder. Callers fill the selection
     * before starting this screen.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SelectUsersActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_users_selected);
        TextView title = _findViewById(R.id.publico_include_tv_title);
        title.setText(R.string.app_selected_users_title);
        _findViewById(R.id.publico_include_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridView grid = _findViewById(R.id.grid_selected_users);
        // The selection is read once, when the screen is created. SelectedUsersAdapter works on
        // the list that getSelectedUsers returns at that moment.
        grid.setAdapter(new SelectedUsersAdapter(this, SelectedUsersHolder.getInstance().getSelectedUsers()));
    }
}
