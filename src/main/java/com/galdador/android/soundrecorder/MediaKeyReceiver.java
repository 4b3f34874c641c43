/*
 * Turns hardware media-button broadcasts into the app's own broadcast, with action
 * "com.galdador.android.soundrecorder" and an int "action" extra: play/pause 0, previous 1, next 2.
 * Only key-down events are forwarded, so each press sends one broadcast and the key-up
 * is ignored. An intent without a KeyEvent extra, or any other key code, produces nothing.
 */
package com.galdador.android.soundrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaKeyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (event != null) {
            int keycode = event.getKeyCode();
            int KeyAction = event.getAction();

            // This intent is built before the key code is checked but sent only from the three
            // matching cases.
            Intent intentKey = new Intent("com.galdador.android.soundrecorder");

            if ( KeyAction == KeyEvent.ACTION_DOWN ) {
                switch (keycode) {
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        intentKey.putExtra("action", 1);
                        context.sendBroadcast(intentKey);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        intentKey.putExtra("action", 2);
                        context.sendBroadcast(intentKey);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        intentKey.putExtra("action", 0);
                        context.sendBroadcast(intentKey);
                        break;
                    default:
                        // do nothing
                }
            }
        }
    }
}
