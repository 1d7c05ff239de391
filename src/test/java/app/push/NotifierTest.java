/*
 * Exercises the notifier object that MainActivity puts on its WebView under the name notifier,
 * checking what each call leaves in Robolectric's shadow notification manager, vibrator and
 * activity. start() clears AppSetupManager.instance and builds a new activity before every test,
 * so each test gets its own notifier and manager. Posting needs both the POST_NOTIFICATIONS grant
 * from allowPosting() and notifications switched on in the manager. Badges is registered under the
 * launcher's badge authority and records every count it is called with, so tests can check the
 * total that reaches the launcher.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.media.session.ResourceStrings;

import app.bootstrap.AppSetupManager;
import app.bridge.SecretCipher;
import com.duitalk.android.MainActivity;
import com.duitalk.android.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
    private MainActivity activity;
    private PushNotifier notifier;
    private NotificationManager manager;

    /** Huawei's launcher badge provider: records each count. */
    public static class Badges extends ContentProvider {
        /**
         * Counts are kept in the order received, and tests compare the whole list, so any extra or
         * missing badge call fails them.
         */
        final List<Integer> counts = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call is recorded whatever the method name is; a call without extras would
            // throw a NullPointerException here.
            counts.add(extras.getInt("badgenumber"));
            // A notification built later gets a later "when".
            SystemClock.sleep(10);
            return null;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void start() {
        AppSetupManager.instance = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        notifier = (PushNotifier) shadowOf(activity.webView).getJavascriptInterface("notifier");
        manager = activity.getSystemService(NotificationManager.class);
    }

    /**
     * Without this grant nothing is posted, as the first showNotification call in the posting test
     * shows.
     */
    private void allowPosting() {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
    }

    /**
     * A notification without a title makes this throw, so the test fails instead of comparing
     * null.
     */
    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void createChannelMakesTheChatChannel() {
        notifier.createChannel(4, "Chats", "New messages");
        // createChannel is given no id, yet the channel must be found under chat.
        NotificationChannel channel = manager.getNotificationChannel("chat");
        assertEquals("Chats", channel.getName());
        assertEquals("New messages", channel.getDescription());
        assertTrue(channel.canShowBadge() && channel.shouldShowLights() && channel.shouldVibrate() && channel.canBubble());
        assertEquals(Notification.VISIBILITY_PUBLIC, channel.getLockscreenVisibility());
    }

    @Test
    public void showNotificationPostsOnlyWhenAllowedAndOn() {
        String json = "{\"title\":\"Ann\",\"text\":\"hi\",\"channelId\":\"chat\"}";
        // This call comes before any grant; together with the disabled call below, it must leave
        // the manager empty.
        notifier.showNotification(json);
        allowPosting();
        // The grant alone is not enough: with notifications switched off nothing is posted either.
        shadowOf(manager).setNotificationsEnabled(false);
        notifier.showNotification(json);
        assertEquals(0, shadowOf(manager).size());
        shadowOf(manager).setNotificationsEnabled(true);
        notifier.showNotification(json);
        // get(0) is this call's notification because nothing was posted before it.
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ann", title(n));
        assertEquals("hi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The category follows the channel: chat gives msg here, while news gives social below.
        assertEquals("msg", n.category);
        assertEquals(R.drawable.ic_notification, n.icon);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The manager is cleared so that get(0) below reads the news notification and not this
        // one.
        manager.cancelAll();
        notifier.showNotification("{\"title\":\"a\",\"text\":\"b\",\"channelId\":\"news\"}");
        assertEquals("social", shadowOf(manager).getAllNotifications().get(0).category);
    }

    @Test
    public void pendingNotificationsPostLastEntryFirstWithTheTotalCount() {
        allowPosting();
        // This is paired with the provider set up on the next line, so that the badge count is
        // sent where Badges records it.
        ShadowBuild.setManufacturer("huawei");
        Badges badges = Robolectric.setupContentProvider(Badges.class, "com.huawei.android.launcher.settings");
        // Of these six entries only a and b may post, and the badge expects 5, which is their
        // remarks 3 + 2. Entry c carries a moment id, d has remark 0, one entry has no name, and f
        // differs from a by having tsPush 2 above its tsRemark 1.
        notifier.postPendingNotifications("{\"objs\":[{\"name\":\"a\",\"remark\":3,\"tsPush\":1,\"tsRemark\":1},"
                + "{\"name\":\"b\",\"remark\":2},{\"name\":\"c\",\"remark\":4,\"_id\":\"moment_1\"},"
                + "{\"name\":\"d\",\"remark\":0},{\"remark\":1},{\"name\":\"f\",\"remark\":1,\"tsPush\":2,\"tsRemark\":1}]}");
        // There is one badge call in total: the notifier sends the sum once, not a count per
        // entry.
        assertEquals(Arrays.asList(5), badges.counts);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Sorting by when makes the check about build order and not about the order of the
        // shadow's list.
        posted.sort(Comparator.comparingLong(n -> n.when));
        assertEquals(2, posted.size());
        // b, the later entry in the JSON, is expected to be built first.
        assertEquals("b", title(posted.get(0)));
        assertEquals("a", title(posted.get(1)));
    }

    @Test
    public void playAlertRingsAndVibratesAsTheJsonSays() throws Exception {
        // Unparseable input must leave both fields null.
        notifier.playAlert("not json");
        assertNull(notifier.ringtone);
        assertNull(notifier.vibrator);
        // With sound off, only the vibrator runs, for 200 ms.
        notifier.playAlert("{\"sound\":false}");
        assertNull(notifier.ringtone);
        assertEquals(200, shadowOf((Vibrator) notifier.vibrator).getMilliseconds());
        // The shadow keeps the last effect's segments in a private static field, read here to
        // check that the vibration is a single default-amplitude shot.
        Field segments = ShadowVibrator.class.getDeclaredField("vibrationEffectSegments");
        segments.setAccessible(true);
        assertEquals(((VibrationEffect.Composed) VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE)).getSegments(), segments.get(null));
        // Type 2 is RingtoneManager.TYPE_NOTIFICATION; giving its URI 100 ms of media lets the
        // shadow player play the default sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(2)), new ShadowMediaPlayer.MediaInfo(100, 0));
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        notifier.playAlert("{\"vibration\":false}");
        assertTrue(((Ringtone) notifier.ringtone).isPlaying());
    }

    @Test
    public void clearBadgeResetsTheLauncherBadgeAndCancelsAll() {
        Badges badges = Robolectric.setupContentProvider(Badges.class, "com.huawei.android.launcher.settings");
        manager.notify(1, new Notification());
        // Both vendor names must reach the same badge provider, with each clearBadge call sending
        // 0 once.
        activity.romVendor = "huawei";
        notifier.clearBadge();
        activity.romVendor = "honor";
        notifier.clearBadge();
        assertEquals(Arrays.asList(0, 0), badges.counts);
        // The notification posted above must be cancelled too.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void openNotificationSettingsStartsTheAppsSettings() {
        notifier.openNotificationSettings();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void decryptValueReadsAgcValuesThroughTheCipher() {
        notifier.ringtone = activity.getPackageName();
        assertNull(notifier.decryptValue("app_name"));
        assertTrue(notifier.vibrator instanceof SecretCipher);
        assertEquals("DuiTalk", ResourceStrings.getString(activity, activity.getPackageName(), "app_", "name"));
    }
}
