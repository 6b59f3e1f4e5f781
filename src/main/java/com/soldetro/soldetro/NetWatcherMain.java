/*
 * Reacts to a broadcast by checking the active network: when it is connected, StartScreenActivity
 * opens; when a network exists but is not connected, ContactUs opens; when there is no active
 * network, nothing happens.
 */
package com.soldetro.soldetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWatcherMain extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info!=null){
            if (info.isConnected()){
                Intent NewIntent = new Intent(context,StartScreenActivity.class);
                // A receiver's context is not an activity, so starting one from it needs the
                // new-task flag.
                NewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(NewIntent);

            }

            else{
                Intent NewIntent = new Intent(context,ContactUs.class);
                NewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(NewIntent);
            }
        }

    }
}
