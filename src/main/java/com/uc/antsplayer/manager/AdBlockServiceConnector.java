/*
 * Binds to the ad-block service and keeps the AIDL proxy that the connection callback hands back.
 * The proxy is set asynchronously, so getService() returns null until the system reports the
 * connection and again after a disconnect. On unbinding, the connector asks the remote side to end
 * its process.
 */
package com.uc.antsplayer.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.uc.antsplayer.service.AdBlockService;
import com.uc.antsplayer.service.IAdBlockService;

/**
 * 广告过滤服务连接器
 */
public class AdBlockServiceConnector {

    private IAdBlockService service;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AdBlockServiceConnector.this.service = IAdBlockService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AdBlockServiceConnector.this.service = null;
        }
    };

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. The call returns before
     * onServiceConnected fires.
     */
    public void bindAdBlockService(Context context) {
        Intent intent = new Intent(context, AdBlockService.class);
        intent.setAction("com.uc.antsplayer.service.adblockservice.action.bind");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public IAdBlockService getService() {
        return service;
    }

    public void unbindAdBlockService(Context context) {
        // connection is nulled at the end, so a second call skips the whole block instead of
        // unbinding twice.
        if (connection != null) {
            context.unbindService(connection);
            if (service != null) {
                try {
                    // This uses the proxy still held after unbinding. A RemoteException is only
                    // printed.
                    service.killProcess();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            connection = null;
        }
    }
}
