/*
 * Shows an error text passed in by the caller. When the user taps refresh or presses Back, it
 * returns to the caller only if a network connection is present; otherwise it stays open and shows
 * a toast.
 */
package com.example.livenessproject;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ekyc.bnm.sandbox.R;

public class OfflineActivity extends AppCompatActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);

        TextView offline_description = findViewById(R.id.offline_description);
        // The extra may be absent, in which case setText receives null and the view shows no text.
        offline_description.setText(getIntent().getStringExtra("ErrorDescription"));

        View offlineRefreshButton = findViewById(R.id.offline_refresh);
        offlineRefreshButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        completeBack();
    }

    /**
     * Back does not call super, so it never closes the screen directly; it runs the same
     * connectivity check as the refresh button, and the user cannot leave while offline.
     */
    @Override
    public void onBackPressed() {
        completeBack();
    }

    private void completeBack()
    {
        // check network connectivity
        if(checkInternetConnection())
        {
            // return to previous activity
            Intent returnIntent = new Intent();
            returnIntent.putExtra("FailingURL", getIntent().getStringExtra("FailingURL"));
            // OFFLINE_RESULT_CODE carries the FailingURL extra back unchanged so the caller can load
            // it again.
            setResult(MainActivity.OFFLINE_RESULT_CODE, returnIntent);
            finish();
        }
        else
        {
            // Show a toast that there's still no internet access available
            Toast.makeText(OfflineActivity.this, "Internet Access Not Available. Please ensure you have a good connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; a null ConnectivityManager counts as offline.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager != null && manager.getActiveNetworkInfo() != null
                && manager.getActiveNetworkInfo().isAvailable()
                && manager.getActiveNetworkInfo().isConnected())
        {
            return true;
        }

        return false;
    }
}
