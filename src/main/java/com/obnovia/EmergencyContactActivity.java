/*
 * Lists emergency contacts in a vertical RecyclerView under a title that the launching intent
 * passes as the "title" extra. The adapter is built from the context alone, so the list contents
 * come from the adapter itself. Home and back icons leave the screen: home returns to the tab
 * screen, and back closes this screen.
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
import android.widget.TextView;

import com.obnovia.adapter.EmergencyContactAdapter;

public class EmergencyContactActivity extends Activity implements View.OnClickListener {

    private final Context mContext = this;
    private final String TAG = EmergencyContactActivity.class.getSimpleName();

    private RecyclerView rv_emergency_contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact);

        // If the extra is missing, getStringExtra returns null and the title is left blank.
        String title = getIntent().getStringExtra("title");

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);

        rv_emergency_contact = (RecyclerView) findViewById(R.id.rv_emergency_contact);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        rv_emergency_contact.setLayoutManager(mLinearLayoutManager);
        // Fixed size tells the RecyclerView that adapter content changes never resize it, so it
        // can skip extra layout passes.
        rv_emergency_contact.setHasFixedSize(true);

        rv_emergency_contact.setItemAnimator(new DefaultItemAnimator());

        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        setAdapter();
    }

    private void setAdapter() {
        // The adapter receives only the context; no data is passed from this screen.
        rv_emergency_contact.setAdapter(new EmergencyContactAdapter(mContext));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.iv_home:
                // Returning home clears activities above an existing tab screen, and finish()
                // closes this screen.
                Intent intent = new Intent(mContext, ControlTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Both finish() and the inherited back handling close this screen, so Back returns to the
        // previous screen in the stack.
        finish();
        super.onBackPressed();
    }

}
