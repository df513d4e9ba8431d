package com.teltelio.screenservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's screen service app, which is not part of this project. It keeps what
 * it was asked to do and answers the ICC ID from the device's SIM card.
 */
public class ScreenService extends Service {
    public boolean fixed;
    public final List<String> installedPaths = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return new IScreenAidlInterface.Stub() {
            @Override
            public void fixedScreen(boolean fixed) {
                Log.i("ScreenService","fixedScreen " + fixed);
                ScreenService.this.fixed = fixed;
            }

            @Override
            public String getIccId() {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                return telephonyManager.getSimSerialNumber();
            }

            @Override
            public void installSilent(String path) {
                Log.i("ScreenService","installSilent " + path);
                installedPaths.add(path);
            }
        };
    }
}
