/*
 * Watches location providers. The constructor registers a receiver for the providers-changed
 * broadcast on the given context, and each matching broadcast tells the listener whether GPS or
 * network location is on. stop unregisters the receiver and drops the context.
 */
package app.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

public class GpsStatusMonitor {

    private Context context;
    private String providersAction = "android.location.PROVIDERS_CHANGED";
    private ProvidersReceiver receiver;
    private LocationStateListener listener;

    public GpsStatusMonitor(Context context, LocationStateListener listener) {
        this.context = context;
        this.listener = listener;
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(providersAction);
        this.receiver = new ProvidersReceiver();
        context.registerReceiver(receiver, filter);

    }

    /**
     * Returns true when either provider is enabled, so network location alone counts as on.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_bEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean network_bEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gps_bEnabled || network_bEnabled;
    }


    /**
     * A second call does nothing, because receiver is cleared once it is unregistered.
     */
    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        // After stop, the context is gone, and isLocationEnabled needs a context passed in.
        if (context != null) {
            context = null;
        }
    }

    class ProvidersReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(providersAction)) {
                if (listener != null) {
                    // The state is read through the context the broadcast was delivered with, not
                    // the stored one.
                    listener.onStateChanged(isLocationEnabled(context));
                }
            }
        }
    }



}
