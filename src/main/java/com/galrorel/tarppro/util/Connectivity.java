/*
 * Answers yes-or-no questions about the device's radios and network through Android system
 * services reached from the context given at construction: whether the GPS location provider is
 * on, whether Bluetooth is on, whether the hardware has Bluetooth Low Energy, and whether an
 * active network is connected.
 */
package com.galrorel.tarppro.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class Connectivity {
    private Context _context;

    public Connectivity(Context context){
        _context = context;
    }

    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean isBluetoothEnabled(){
        boolean isEnabled = true;
        // On API 18 and up the adapter comes from BluetoothManager, and older releases use the
        // static default adapter. A missing manager or adapter, as on a device without Bluetooth,
        // counts as disabled, as does an adapter that is switched off.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BluetoothManager manager = (BluetoothManager) _context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null || manager.getAdapter() == null || !manager.getAdapter().isEnabled()) {
                isEnabled = false;
            }
        } else {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                isEnabled = false;
            }
        }
        return isEnabled;
    }

    public boolean isBleSupported(){
        // Reports hardware support only; it says nothing about whether Bluetooth is currently on.
        return _context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isDataConnected(){
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null, which yields false rather than an exception.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
