/*
 * Each method changes the given Ringtone in place and returns nothing. The two touch separate
 * properties, so they can be applied in either order before the ringtone plays.
 */
package app.bridge;

import android.media.AudioAttributes;
import android.media.Ringtone;

/** Ringtone settings for API 28 and later, applied before an alert is played. */
public final class AudioCompat {
    /** Plays the ringtone as a notification sound. */
    public static void prepare(Ringtone ringtone) {
        // USAGE_NOTIFICATION makes the ringtone follow the notification volume rather than the
        // media volume.
        ringtone.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
    }

    /** Plays the ringtone once at full volume. */
    public static void configure(Ringtone ringtone) {
        // Looping is switched off so the alert sounds once rather than repeating until stopped.
        ringtone.setLooping(false);
        ringtone.setVolume(1f);
    }
}
