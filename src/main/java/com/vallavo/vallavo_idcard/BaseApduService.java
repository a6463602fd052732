/*
 * Host card emulation service that answers each command APDU from an NFC reader through a
 * ColorTintHelper. The helper gets the raw command, its hex text and the card number held in
 * studentcard's static field. onCreate builds the helper before any command arrives.
 * onStartCommand raises a low-importance notification so the service runs in the foreground while
 * started.
 */
package com.vallavo.vallavo_idcard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import app.tint.ColorTintHelper;
import compat.text.CompatUtils;

/** Card emulation: answers a reader's commands with the stored card number. */
public class BaseApduService extends HostApduService {
    public ColorTintHelper helper;

    @Override
    public void onCreate() {
        super.onCreate();
        helper = new ColorTintHelper(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists updates that channel rather than failing, so
        // every start can repeat this call.
        manager.createNotificationChannel(new NotificationChannel("nfc", getString(R.string.nfc_service), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, "nfc")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.nfc_service))
                .build();
        startForeground(1, notification);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        // The card number is read at each command, so a number changed by a sign-in is sent at the
        // next tap.
        return helper.exchangeApdu(commandApdu, CompatUtils.bytesToHexString(commandApdu), studentcard.cardNumber).response;
    }

    @Override
    public void onDeactivated(int reason) {
    }
}
