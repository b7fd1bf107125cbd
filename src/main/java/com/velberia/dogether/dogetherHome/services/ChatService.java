/*
 * Keeps a RabbitMQ consumer open for the signed-in user while a session token is stored, and turns
 * each broker delivery into app-wide refresh broadcasts. onStartCommand injects dependencies and
 * calls connect, which builds the connection on a new thread. disconnect closes it and stops the
 * service; onTaskRemoved, stopService and onDestroy call it. The static IntentExtras.chatConnected
 * flag, and the stopped field guarded by the service's own monitor, coordinate these two paths.
 * Removing the task also schedules a restart one second later.
 */
package com.velberia.dogether.dogetherHome.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;

import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;
import com.velberia.dogether.utils.AppUtils;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import javax.inject.Inject;

public class ChatService extends Service {

    private Channel channel;
    private com.rabbitmq.client.Connection connection;
    private boolean stopped;

    @Inject
    DaoSession daoSession;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ((DogetherApplication) getApplication()).getAppComponent().inject(this);
        // Without a stored token there is no user queue to listen on. START_STICKY has the system
        // recreate a killed service and call this method again, which reconnects if a token is
        // still stored.
        if (SessionManager.getInstance(this).getAuthToken() != null) {
            connect();
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (SessionManager.getInstance(this).getAuthToken() != null) {
            disconnect();
            Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
            restartServiceIntent.setPackage(getPackageName());

            // Request code 1 with FLAG_ONE_SHOT makes a pending intent that fires once. The alarm
            // sends it 1000 ms later on the elapsed-time clock, which does not wake the device,
            // and that starts the service again.
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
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
        // If the token has already been cleared, disconnect is skipped and chatConnected keeps its
        // value.
        if (SessionManager.getInstance(this).getAuthToken() != null)
            disconnect();
        super.onDestroy();
    }

    /**
     * Connects to the chat broker on the app server's host, off the main thread, and listens on
     * the signed-in user's queue: each delivery tells the inbox and the chat screens to reload.
     * A failed connection leaves chatConnected false and stops the service.
     */
    private void connect() {
        // chatConnected is process-wide and is set only after a connection succeeds, so a repeat
        // start on a connected service does nothing.
        if (IntentExtras.chatConnected) {
            return;
        }
        final String host = Uri.parse(AppUtils.getServerUrl()).getHost();
        // For user id 42 the queue is chat.42; the broker host is the host part of the app server
        // URL.
        final String queue = "chat." + SessionManager.getInstance(this).getUserId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConnectionFactory factory = new ConnectionFactory();
                    factory.setHost(host);
                    factory.setConnectionTimeout(5000);
                    connection = factory.newConnection();
                    channel = connection.createChannel();
                    channel.queueDeclare(queue, false, false, false, null);
                    // autoAck true acknowledges each message on delivery, so it is never
                    // redelivered. The body is never read: a delivery only triggers the
                    // broadcasts, which run on a client library thread.
                    channel.basicConsume(queue, true, new DefaultConsumer(channel) {
                        @Override
                        public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
                            sendBroadcast(new Intent("refresh_inbox_chats"));
                            sendBroadcast(new Intent("new_chat_notification"));
                        }
                    });
                    // This uses the same monitor as the synchronized disconnect. If disconnect ran
                    // while the connection was being built, the new connection is closed here
                    // instead of being marked connected.
                    synchronized (ChatService.this) {
                        if (stopped) {
                            connection.close();
                            return;
                        }
                        IntentExtras.chatConnected = true;
                        SessionManager.getInstance(ChatService.this).setChatConnection(host);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The null check covers the case where newConnection itself threw; otherwise
                    // the partly set-up connection is closed before the service stops.
                    if (connection != null) {
                        try {
                            connection.close();
                        } catch (Exception ignored) {
                        }
                    }
                    stopSelf();
                }
            }
        }).start();
    }

    /**
     * chatConnected is cleared before either close call. stopSelf always runs, even when
     * closing throws.
     */
    public synchronized void disconnect() {
        // Set first so that a connect thread still running discards its connection when it reaches
        // its synchronized check.
        stopped = true;
        try {
            SessionManager.getInstance(this).setChatConnection(null);
            IntentExtras.chatConnected = false;
            channel.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            connection.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
    }
}
