/*
 * Sets up a vertical RecyclerView for sub-categories with home and back buttons. Home returns to
 * an existing ControlTabActivity and clears the activities above it; back closes this screen.
 */
package com.obnovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class SubCategoryActivity extends Activity implements View.OnClickListener {
    private final Context mContext = this;
    private String TAG = "SubCategoryActivity";
    private RecyclerView rv_sub_category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);

        ImageView iv_home = (ImageView)findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);
        ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        rv_sub_category = (RecyclerView)findViewById(R.id.rv_sub_category);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        rv_sub_category.setLayoutManager(mLinearLayoutManager);
        // Tells the RecyclerView that adapter changes won't change its own size, so layout can
        // skip re-measuring it.
        rv_sub_category.setHasFixedSize(true);
        rv_sub_category.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id)
        {
            case R.id.iv_home:
                Intent intent = new Intent(mContext, ControlTabActivity.class);
                // CLEAR_TOP brings an existing ControlTabActivity forward and removes the
                // activities above it, and finish also ends this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Ends this screen and shows the one below it in the task.
        finish();
        super.onBackPressed();
    }
}
