package com.aodianyun.dms.android;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.UUID;

/**
 * Stand-in for the aodianyun DMS client (not served): one MQTT session per process, handed on to
 * the Paho client. The broker is named by the system property "dms.server" (e.g.
 * tcp://127.0.0.1:1883); the publish key is the user name, the subscribe key the password.
 */
public class DMS {
    public static final String SERVER_PROPERTY = "dms.server";

    private static MqttAsyncClient sClient;
    private static String sPubKey;
    private static String sSubKey;

    public static void init(Context context, String pubKey, String subKey, MqttCallback callback) {
        String server = System.getProperty(SERVER_PROPERTY);
        // When the dms.server property is unset, init throws IllegalStateException before it
        // touches the current client, so the earlier session, if any, stays in place.
        if (server == null) {
            throw new IllegalStateException("no DMS server: set -D" + SERVER_PROPERTY);
        }
        try {
            if (sClient != null && sClient.isConnected()) {
                sClient.disconnectForcibly();
            }
            sClient = new MqttAsyncClient(server, "dms-" + UUID.randomUUID(), new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
        sClient.setCallback(callback);
        sPubKey = pubKey;
        sSubKey = subKey;
    }

    public static void connect(IMqttActionListener listener) throws MqttException {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        if (sPubKey != null && !sPubKey.isEmpty()) {
            options.setUserName(sPubKey);
            options.setPassword(sSubKey == null ? new char[0] : sSubKey.toCharArray());
        }
        sClient.connect(options, null, listener);
    }

    public static void subscribe(String topic, IMqttActionListener listener) throws MqttException {
        sClient.subscribe(topic, 1, null, listener);
    }

    public static void unsubscribe(String topic, IMqttActionListener listener) throws MqttException {
        sClient.unsubscribe(topic, null, listener);
    }

    public static void disconnect(IMqttActionListener listener) throws MqttException {
        sClient.disconnect(null, listener);
    }
}
