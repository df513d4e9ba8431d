/*
 * Singleton client that binds to a service in another package over AIDL and forwards
 * screen-pinning, ICCID and silent-install requests to it. init must run first: it starts an
 * asynchronous bind, and the connection callback later stores the proxy in iScreenAidlInterface.
 * Every public call checks that field and returns early, or returns an empty string, while it is
 * null. RemoteExceptions are logged or printed and never rethrown to callers.
 */
package com.teltelio.screenjar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.teltelio.screenservice.IScreenAidlInterface;

public class ScreenManager {
    private Intent mService;
    private Context mContext;
    private static volatile ScreenManager mScreenManager;

    /**
     * Lazily creates the single shared instance; the inner null check stops a second instance
     * being built once the first exists.
     */
    public static synchronized ScreenManager getInstance() {
        if (null == mScreenManager) {
            synchronized (ScreenManager.class) {
                if (null == mScreenManager) {
                    mScreenManager = new ScreenManager();
                }
            }
        }
        return mScreenManager;
    }

    public void init(Context context){
        if (mContext != null) {
            // A repeated init replaces the earlier binding and its proxy instead of adding another.
            mContext.unbindService(serviceConnection);
            iScreenAidlInterface = null;
        }
        // The application context outlives an activity passed in, and so does the binding.
        mContext = context.getApplicationContext();
        mService = new Intent();
        mService.setAction("com.teltelio.service.ScreenService");
        mService.setPackage("com.teltelio.screenservice");
        // Binding completes later on the callback, so calls made right after init still see a null
        // proxy and return early.
        mContext.bindService(mService, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private IScreenAidlInterface iScreenAidlInterface;

    /**
     * fixed=true hides the system bars before pinning; fixed=false shows them before unpinning.
     */
    public void fixedScreen(Activity activity, boolean fixed) {
        if(iScreenAidlInterface == null){
            Log.i("ScreenManager","iScreenAidlInterface == null");
            return;
        }

        try {
            // The bars are changed before the remote call, so they stay changed even if that call
            // throws.
            setSystemUIVisible(activity,!fixed);
            iScreenAidlInterface.fixedScreen(fixed);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void setSystemUIVisible(Activity activity, boolean show) {
        if (show) {
            // Showing keeps a stable layout and sticky immersive mode but drops the
            // hide-navigation flags.
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            activity.getWindow().getDecorView().
                    setSystemUiVisibility(uiFlags);
            WindowManager.LayoutParams attrs = activity.
                    getWindow().getAttributes();
            // ANDing with the complement clears only the fullscreen bit and leaves the other
            // window flags as they were.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
        } else {
            // Hiding also lays content out behind the navigation bar, so the view does not resize
            // when the bar slides in with a swipe.
            int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            activity.getWindow().getDecorView().
                    setSystemUiVisibility(uiFlags);
            WindowManager.LayoutParams attrs = activity.
                    getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);

        }
    }
    public String getIccId(){
        // Stays empty when there is no proxy or the remote call throws.
        String cardno = "";
        if(iScreenAidlInterface == null){
            Log.i("ScreenManager","iScreenAidlInterface == null");
            return cardno;
        }
        try {
            Log.i("ScreenManager","getIccId start");
            cardno = iScreenAidlInterface.getIccId();
        } catch (RemoteException e) {
            Log.i("ScreenManager","getIccId exception");
            e.printStackTrace();
        }finally {
            // Returning from finally yields cardno on both paths: the service value on success,
            // the empty string after a RemoteException.
            return cardno;
        }
    }

    public void installSilent(String path){
        if(iScreenAidlInterface == null){
            Log.i("ScreenManager","iScreenAidlInterface == null");
            return;
        }
        try {
            Log.i("ScreenManager","installSilent start");
            // The path is passed to the service unchanged and is not checked here.
            iScreenAidlInterface.installSilent(path);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("ScreenManager","onServiceConnected successful!");
            // asInterface wraps the raw binder in a typed proxy, and that proxy makes the public
            // calls proceed.
            iScreenAidlInterface = IScreenAidlInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service died; calls return early again until it is connected anew.
            iScreenAidlInterface = null;
        }
    };
}
