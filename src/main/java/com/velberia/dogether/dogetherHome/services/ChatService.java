package com.velberia.dogether.dogetherHome.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;
import com.rabbitmq.client.Channel;

import javax.inject.Inject;

/**
 * Started service with no binding. Its static state is shared through IntentExtras.chatConnected.
 */
public class ChatService extends Service {

    private Channel channel;
    private com.rabbitmq.client.Connection connection;

    @Inject
    DaoSession daoSession;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ((DogetherApplication) getApplication()).getAppComponent().inject(this);
        // START_STICKY asks the system to recreate the service after it is killed, so this runs
        // again without a new start intent.
        if (SessionManager.getInstance(this).getAuthToken() != null) {
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs only for a logged-in session. It closes the current connection and schedules a
        // fresh start of this service 1 s later.
        if (SessionManager.getInstance(this).getAuthToken() != null) {
            disconnect();
            Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
            restartServiceIntent.setPackage(getPackageName());

            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME counts time since boot and does not wake the device, so the restart
            // may wait until the device is awake.
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean stopService(Intent name) {
        if (SessionManager.getInstance(this).getAuthToken() != null)
            disconnect();
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        if (SessionManager.getInstance(this).getAuthToken() != null)
            disconnect();
        super.onDestroy();
    }

    /**
     * chatConnected is cleared only if both close calls succeed. stopSelf always runs, even when
     * closing throws.
     */
    public void disconnect() {
        try {
            connection.close();
            channel.close();
            IntentExtras.chatConnected = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
    }
}
