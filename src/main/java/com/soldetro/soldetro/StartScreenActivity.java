/*
 * Shows the start-screen layout, then a background thread pauses 10 ms before opening MainActivity
 * and finishing this activity, so Back does not return to it.
 */
package com.soldetro.soldetro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class StartScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInsanceState) {
        super.onCreate(savedInsanceState);
        setContentView(R.layout.activity_start_screen);

        Thread start_screen_thread = new Thread() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the catch block skips the switch and this
                    // screen stays open.
                    sleep(10);

                    Intent NewIntent = new Intent(StartScreenActivity.this, MainActivity.class);
                    startActivity(NewIntent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        start_screen_thread.start();

    }
}
