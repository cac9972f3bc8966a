package com.miretro.edgecontroller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The media player service that MainActivity names in an intent. Nothing starts or binds it.
 */
public class MediaPlayerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
