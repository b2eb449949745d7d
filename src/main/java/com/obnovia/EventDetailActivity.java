package com.obnovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.model.EventHolder;

/**
 * Event Activity:  It shows the detail of the event , on the list in event Activity
 */
public class EventDetailActivity extends Activity implements View.OnClickListener {
    private final Context mContext=this;
    private final String TAG="EventDetailActivity";
    private EventHolder eventObject;
    // textview with id
    private TextView tv_title,tv_event_title,tv_event_desc,tv_event_time,tv_event_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_detail);
        // home button click
        ImageView iv_home=(ImageView)findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);
        // back button click
        ImageView iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);


        // here, we set the data of that particular event
        Intent i=getIntent();
        // contain the data of that particular event
        if(i.getSerializableExtra("EventObject")!=null)
             eventObject = (EventHolder) getIntent().getSerializableExtra("EventObject");

        // common title of the application
        tv_title = (TextView) findViewById(R.id.tv_title);
        // particular event title
        tv_event_title=(TextView)findViewById(R.id.tv_event_title);
        // event time
        tv_event_time=(TextView)findViewById(R.id.tv_event_time);
        // event date
        tv_event_date=(TextView)findViewById(R.id.tv_event_date);
        // event details
        tv_event_desc=(TextView)findViewById(R.id.tv_event_desc);

        // set particular values of that selected event
        setValues();

    }

    /**
     * functions to set the values of selected event
     */
    private void setValues(){
        // Callers must pass an EventHolder under "EventObject". eventObject is dereferenced here
        // without a null check. The screen header and the event heading both show the event title.
        tv_title.setText(eventObject.getEvent_title());
        tv_event_title.setText(eventObject.getEvent_title());
        tv_event_desc.setText(eventObject.getEvent_desc());
        tv_event_time.setText(eventObject.getEvent_time());
        tv_event_date.setText(eventObject.getEvent_date());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            // home button click and open home screen
            case R.id.iv_home:
                Intent intent=new Intent(mContext, ControlTabActivity.class);
                // CLEAR_TOP returns to an existing ControlTabActivity, finishing the screens above
                // it, and this screen finishes too.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            // back button close this current screen
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
