package com.privono.android.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privono.android.R;
import com.privono.android.util.Connectivity;

/**
 * Screen where the user names a broadcast before going live. Only the name is required; the
 * description and location are passed on as shown.
 */
public class CreateEventActivity extends android.support.v7.app.AppCompatActivity {

    private Toolbar toolbar;
    private ImageView goLiveIV;
    EditText et_broadcast_name, et_broadcast_description;
    TextView tv_location;
    private ImageView iv_skip_to_dashboard;
    private RelativeLayout rl_skip_to_dashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setTitle("Go Live Now");
        goLiveIV = (ImageView) findViewById(R.id.go_live_now_bt);
        et_broadcast_name = (EditText) findViewById(R.id.broadcast_name_et);
        et_broadcast_description = (EditText) findViewById(R.id.broadcast_description_et);
        tv_location = (TextView) findViewById(R.id.location_txt);
        iv_skip_to_dashboard = (ImageView) findViewById(R.id.skip_to_dahsboard);
        rl_skip_to_dashboard = (RelativeLayout) findViewById(R.id.rl_skip_to_dash);
        // show network status.
        if (Connectivity.isConnectedWifi(this)) {
            Toast.makeText(this, "Connected to WIFI", Toast.LENGTH_SHORT).show();
        }
        // This is checked separately from Wi-Fi, so if both report connected, two toasts are
        // queued. The mobile one also names the network class and stays longer.
        if (Connectivity.isConnectedMobile(this)) {
            Toast.makeText(this, "Connected to Mobile Network: " + Connectivity.getNetworkClass(this), Toast.LENGTH_LONG).show();
        }

        /**
         * Click listener to check the event name and open the SocialActivity
         **/
        goLiveIV.setOnClickListener(new CreateEventActivity$1(this));

        /**
         * Click listener to open the HomeDashboard
         **/
        iv_skip_to_dashboard.setOnClickListener(new CreateEventActivity$2(this));

        // The whole skip row opens Home too, the same as the skip icon, so either tap target
        // works.
        rl_skip_to_dashboard.setOnClickListener(new CreateEventActivity$3(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_home, menu);
        // Returning true is what lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.


        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Settings is consumed here and does nothing. Other items, including Home/Up, fall
            // through to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
