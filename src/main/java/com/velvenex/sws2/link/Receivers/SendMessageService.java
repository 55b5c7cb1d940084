package com.velvenex.sws2.link.Receivers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The watch app's background service, started by WearActivity.
 */
public class SendMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
