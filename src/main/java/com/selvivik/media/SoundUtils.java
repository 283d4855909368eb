/*
 * Plays one bundled raw sound at 40% volume on both channels. The first call creates the SoundPool
 * and starts loading the sample, and the sound plays only once loading reports status 0. Later
 * calls play the stored sample id directly, with priority 0, no loop and normal rate.
 */
package com.selvivik.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.selvivik.AppContext;
import com.selvivik.R;

public class SoundUtils {

    private static SoundPool soundPool;
    /**
     * Sample id returned by load, kept so later calls can play it without loading again.
     */
    private static int soundId;

    private static Context getContext() {
        return AppContext.getContext();
    }

    public static void playSound() {

        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder().build();
            } else {
                // Before API 21, the legacy constructor allows up to 10 streams at once on the
                // music stream.
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            }
            soundId = soundPool.load(getContext(), R.raw.abc, 1);

            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Status 0 means the load succeeded; any other status skips playback on this
                    // first call.
                    if (status == 0) {
                        float volume = 0.4f;
                        soundPool.play(soundId, volume, volume, 0, 0, 1);
                    }
                }
            });
        } else {
            float volume = 0.4f;
            soundPool.play(soundId, volume, volume, 0, 0, 1);
        }
    }
}
