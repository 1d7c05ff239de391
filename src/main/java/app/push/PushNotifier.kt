/*
 * Bridges a web page to Android notifications, sound and vibration alerts and launcher badge
 * counts, and through its other constructors also serves as a view-model lookup and as a
 * coordinator for a fixed set of work constraint controllers. The three untyped fields mean
 * something different in each role. In the alert role they hold the activity and the cached
 * ringtone and vibrator. In the view-model role they hold the store, factory and default extras;
 * in the constraint role the callback, the controller array and a lock; and for decryptValue the
 * context, the package name and the cached cipher. postPendingNotifications filters a batch and
 * hands each kept entry to showNotification as a JSON string.
 */
package app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.v4.media.session.ResourceStrings
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.lifecycle.LegacySavedStateHandleController
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras

import app.bridge.AudioCompat
import app.bridge.CompatApi
import app.bridge.SecretCipher
import config.ConfigDecryptor
import constraints.ConstraintsCallback
import constraints.ConstraintsLog
import controllers.ConstraintController
import controllers.NetworkStateController
import controllers.NetworkTypeController
import controllers.TypedConstraintController
import crypto.PbkdfParams
import logging.Logger

import com.duitalk.android.MainActivity
import com.duitalk.android.R

import java.util.Random

import org.json.JSONArray
import org.json.JSONObject

import notifications.NotificationBuilder
import notifications.NotificationManagerCompat
import notifications.NotificationUtils
import notifications.NotifyTask

/**
 * Notification, badge and alert handling for [MainActivity]; depending on the constructor used
 * it also backs view-model lookup or work constraint tracking.
 */
class PushNotifier : ConfigDecryptor {
    // The three slots hold different objects depending on which constructor was used.
    @JvmField
    var context: Any? = null
    @JvmField
    var ringtone: Any? = null
    @JvmField
    var vibrator: Any? = null

    /**
     * Puts the store in context, the factory in ringtone and the default extras in vibrator, which
     * is the layout getViewModel reads back by casting.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory?, defaultCreationExtras: CreationExtras) {
        context = store
        ringtone = factory
        vibrator = defaultCreationExtras
    }

    /**
     * Uses the empty creation extras when none are given.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory?) : this(store, factory, CreationExtras.Empty.INSTANCE)

    /**
     * Builds seven controllers, five of which share the network state tracker; the typed ones
     * differ only by their integer argument. The array order is the order isUnconstrained checks
     * them in.
     */
    constructor(trackers: ConstraintTrackers, callback: ConstraintsCallback?) {
        ringtone = arrayOf<ConstraintController>(
            TypedConstraintController(trackers.batteryChargingTracker, 0),
            TypedConstraintController(trackers.batteryNotLowTracker, 1),
            TypedConstraintController(trackers.storageNotLowTracker, 4),
            TypedConstraintController(trackers.networkStateTracker, 2),
            TypedConstraintController(trackers.networkStateTracker, 3),
            NetworkStateController(trackers.networkStateTracker),
            NetworkTypeController(trackers.networkStateTracker)
        )
        // The callback is kept in context, while replaceConstraintTargets registers this instance
        // itself as each controller's callback.
        context = callback
        // Used only as the lock for the controllers.
        vibrator = Any()
    }

    /**
     * Leaves all three slots null, so each cast of context to MainActivity in the JavaScript
     * methods throws until context is set.
     */
    constructor()

    /**
     * Decrypts the resource value named by key, using the package name held in ringtone and the
     * Context held in context. On the first call vibrator holds no cipher, so the four key parts
     * are read and a cipher is built and cached in vibrator. Later calls reuse it without reading
     * the parts again.
     */
    override fun decryptValue(key: String?): String? {
        val cipher = this.vibrator as SecretCipher?
        val packageName = this.ringtone as String?
        val appContext = this.context as Context?
        if (cipher == null) {
            // The four key parts are looked up under the "agc_" prefix.
            val keyPart1 = ResourceStrings.getString(appContext, packageName, "agc_", "/AD91D45E3E72DB6989DDCB13287E75061FABCB933D886E6C6ABEF0939B577138")
            val keyPart2 = ResourceStrings.getString(appContext, packageName, "agc_", "/B314B3BF013DF5AC4134E880AF3D2B7C9FFBE8F0305EAC1C898145E2BCF1F21C")
            val keyPart3 = ResourceStrings.getString(appContext, packageName, "agc_", "/C767BD8FDF53E53D059BE95B09E2A71056F5F180AECC62836B287ACA5793421B")
            val keyPart4 = ResourceStrings.getString(appContext, packageName, "agc_", "/DCB3E6D4C2CF80F30D89CDBC412C964DA8381BB84668769391FBCC3E329AD0FD")
            // The iteration count, the four parts and the algorithm name together fix the derived
            // key, so changing any of them stops previously encrypted values from decrypting.
            val params = PbkdfParams(5000, keyPart1, keyPart2, keyPart3, keyPart4, "PBKDF2WithHmacSHA1")
            this.vibrator = SecretCipher(params)
        }
        // The value to decrypt is looked up with the same helper and prefix as the key parts.
        return (this.vibrator as SecretCipher).decrypt(ResourceStrings.getString(appContext, packageName, "agc_", key))
    }

    /**
     * Called from the page with a JSON object whose objs array holds entries with _id, name, desc,
     * channel, remark, tsRemark and tsPush. It posts one notification for each entry that still
     * has unpushed remarks.
     */
    @android.webkit.JavascriptInterface
    fun postPendingNotifications(jsonStr: String?) {
        try {
            val json = JSONObject(jsonStr!!)
            val objects = json.getJSONArray("objs")
            json.optLong("_ts", 0L)
            val pendingNotifications = JSONArray()
            // totalCount sums remark over the kept entries. For example, remarks 3 and 2 give 5,
            // and the first posted notification carries that 5 as its badge count.
            var index = 0
            var totalCount = 0
            // Walks the entries from last to first and keeps named ones with remarks that were not pushed after the remark.
            for (pos in objects.length() - 1 downTo 0) {
                val entry = objects.getJSONObject(pos)
                val entityId = entry.optString("_id", "")
                val remark = entry.optLong("remark", 0L)
                val tsRemark = entry.optLong("tsRemark", 0L)
                val tsPush = entry.optLong("tsPush", 0L)
                // Entries with id moment_1 or moment_2 are always skipped, and tsPush equal to
                // tsRemark still counts as pending. Missing fields default to 0 or empty, so an
                // entry without remark or name is dropped.
                if (remark > 0 && !entry.optString("name", "").isEmpty() && "moment_1" != entityId && "moment_2" != entityId && tsPush <= tsRemark) {
                    totalCount = (totalCount + remark).toInt()
                    pendingNotifications.put(entry)
                }
            }
            // Kept entries are posted in the reverse of their order in objs because the walk ran
            // backwards; an empty result posts nothing.
            if (pendingNotifications.length() > 0) {
                while (true) {
                    if (index < pendingNotifications.length()) {
                        val payload = JSONObject()
                        val entry = pendingNotifications.getJSONObject(index)
                        payload.put("channelId", entry.optString("channel"))
                        payload.put("title", entry.optString("name"))
                        payload.put("text", entry.optString("desc"))
                        // Only the first notification carries the total badge count.
                        if (index == 0) {
                            payload.put("count", totalCount)
                        }
                        // Each entry goes through showNotification, which picks a random id, so
                        // the notifications normally stack rather than replace each other.
                        showNotification(payload.toString())
                        index++
                    } else {
                        return
                    }
                }
            }
        } catch (e: Exception) {
            // A null or malformed input or a missing objs array ends here before anything is
            // posted; showNotification catches its own failures, so one bad entry does not stop
            // the rest.
            e.printStackTrace()
        }
    }

    /**
     * Returns false as soon as any controller has a known value that constrains and also tracks
     * this work id. Controllers whose current value is null are skipped, and work tracked by no
     * controller counts as unconstrained.
     */
    fun isUnconstrained(workSpecId: String): Boolean {
        // The three constraint methods all lock the object made in the constructor, so their reads
        // and updates of the controllers never interleave.
        synchronized(this.vibrator!!) {
            for (controller in this.ringtone as Array<ConstraintController>) {
                val currentValue = controller.currentValue
                if (currentValue != null) {
                    if (controller.isConstrained(currentValue)) {
                        if (controller.matchingWorkSpecIds.contains(workSpecId)) {
                            Logger.get().debug(ConstraintsLog.TAG, "Work " + workSpecId + " constrained by " + controller::class.java.simpleName)
                            return false
                        }
                    }
                }
            }
            return true
        }
    }

    /**
     * Swaps the work specs in three passes: detach every callback, replace every controller's
     * targets, then attach this instance. After the first pass every callback is null, so the last
     * pass reattaches every controller and hands each its current value.
     */
    fun replaceConstraintTargets(workSpecs: Iterable<*>) {
        synchronized(this.vibrator!!) {
            for (controller in this.ringtone as Array<ConstraintController>) {
                if (controller.callback != null) {
                    controller.callback = null
                    controller.updateCallback(null, controller.currentValue)
                }
            }
            for (controller in this.ringtone as Array<ConstraintController>) {
                controller.replace(workSpecs)
            }
            for (controller in this.ringtone as Array<ConstraintController>) {
                if (controller.callback !== this) {
                    controller.callback = this
                    controller.updateCallback(this, controller.currentValue)
                }
            }
        }
    }

    /**
     * Empties each controller's matched work list and unregisters it from its tracker. Controllers
     * whose list is already empty are not touched.
     */
    fun clearTrackerTargets() {
        synchronized(this.vibrator!!) {
            for (controller in this.ringtone as Array<ConstraintController>) {
                val list = controller.matchingWorkSpecs
                if (!list.isEmpty()) {
                    list.clear()
                    controller.tracker.removeListener(controller)
                }
            }
        }
    }

    /**
     * Sound and vibration are both on unless the JSON sets sound or vibration to false; null or
     * malformed JSON plays neither.
     */
    @android.webkit.JavascriptInterface
    fun playAlert(jsonStr: String?) {
        val enableSound: Boolean
        val enableVibration: Boolean
        try {
            val obj = JSONObject(jsonStr!!)
            enableSound = obj.optBoolean("sound", true)
            enableVibration = obj.optBoolean("vibration", true)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        val activity: Context = context as MainActivity
        try {
            if (enableSound) {
                if (ringtone == null) {
                    // The ringtone is resolved once and cached for later alerts.
                    val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    ringtone = RingtoneManager.getRingtone(activity, uri)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    AudioCompat.prepare(ringtone as Ringtone)
                    AudioCompat.configure(ringtone as Ringtone)
                }
                (ringtone as Ringtone).play()
            }
            if (enableVibration) {
                if (vibrator == null) {
                    // The string is the vibrator system service name; if the lookup gives null,
                    // the cast below throws into the catch.
                    vibrator = activity.getSystemService("vibrator") as Vibrator?
                }
                (vibrator as Vibrator).vibrate(VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE))
            }
        } catch (e: Exception) {
            // Sound and vibration share one try, so a sound failure also skips the vibration.
            e.printStackTrace()
        }
    }

    /**
     * Expects title and text (both required) plus an optional count and channelId. The steps run
     * in order: enabled check, build, badge count, permission check, then post.
     */
    @android.webkit.JavascriptInterface
    fun showNotification(jsonStr: String?) {
        val activity: Context = context as MainActivity
        val intent = Intent(activity, MainActivity::class.java)
        intent.action = "android.intent.action.MAIN"
        intent.addCategory("android.intent.category.LAUNCHER")
        // FLAG_IMMUTABLE: Android 12 and later require it on every PendingIntent. Request code 0 with the same launcher intent means every notification
        // shares one PendingIntent.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        try {
            val json = JSONObject(jsonStr!!)
            val title: CharSequence = json.getString("title")
            val text: CharSequence = json.getString("text")
            val count = json.optInt("count", 0)
            // A missing channelId gives null, so the category stays social; only the id chat maps
            // to msg.
            val channelId = json.optString("channelId", null)
            json.optBoolean("chatting", false)
            var category = "social"
            if (channelId != null && channelId == "chat") {
                category = "msg"
            }
            // When the app's notifications are turned off, nothing is built and the badge is left
            // unchanged.
            if (!NotificationUtils.areNotificationsEnabled(NotificationManagerCompat(activity).notificationManager)) {
                return
            }
            val builder = NotificationBuilder(activity, channelId)
            val notification = builder.notification
            // Sound, vibration and lights; FLAG_AUTO_CANCEL below makes a tap dismiss the
            // notification.
            notification.defaults = Notification.DEFAULT_ALL
            notification.flags = Notification.FLAG_SHOW_LIGHTS or notification.flags
            builder.category = category
            notification.icon = R.drawable.ic_notification
            // Title and text are cut to 5120 characters, so a 6000-character title keeps only its
            // first 5120.
            builder.contentTitle = if (title.length > 5120) title.subSequence(0, 5120) else title
            builder.contentText = if (text.length > 5120) text.subSequence(0, 5120) else text
            builder.contentIntent = pendingIntent
            builder.notification.flags = Notification.FLAG_AUTO_CANCEL or builder.notification.flags
            val builtNotification = builder.build()
            // The badge count is passed on only for the two manufacturers matched
            // case-insensitively, and elsewhere count has no effect. The reflective lookup throws
            // if the field or method is absent, which lands in the catch and posts nothing.
            if (count > 0) {
                val manufacturer = Build.MANUFACTURER
                if ("xiaomi".equals(manufacturer, ignoreCase = true)) {
                    // MIUI reads the badge count from its hidden extraNotification object.
                    val extraNotification = builtNotification.javaClass.getDeclaredField("extraNotification").get(builtNotification)
                    extraNotification.javaClass.getDeclaredMethod("setMessageCount", Int::class.javaPrimitiveType).invoke(extraNotification, count)
                } else if ("huawei".equals(manufacturer, ignoreCase = true)) {
                    val bundle = Bundle()
                    // The class name is a fixed string, so renaming the activity class means
                    // changing it here and in clearBadge.
                    bundle.putString("package", activity.getPackageName())
                    bundle.putString("class", "com.duitalk.android.MainActivity")
                    bundle.putInt("badgenumber", count)
                    activity.getContentResolver().call(
                        Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge",
                        null,
                        bundle
                    )
                }
            }
            val managerCompat = NotificationManagerCompat(activity)
            // This check runs after the badge count has been applied, so the badge can change even
            // when nothing is posted.
            if (ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                return
            }
            // Ids are random in 0 until 1000000000; a rare collision replaces the earlier
            // notification with that id.
            val notificationId = Random().nextInt(1000000000)
            val extras = builtNotification.extras
            val manager = managerCompat.notificationManager
            // When the side-channel extra is set, the notification is queued on the compat manager
            // and any notification showing under that id is cancelled, instead of posting
            // directly.
            if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                managerCompat.pushSideChannelQueue(NotifyTask(activity.getPackageName(), notificationId, builtNotification))
                manager.cancel(null, notificationId)
            } else {
                manager.notify(null, notificationId, builtNotification)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets the badge to 0 for the two listed vendors, then cancels all of the app's
     * notifications. The cancel runs even if the badge call failed.
     */
    @android.webkit.JavascriptInterface
    fun clearBadge() {
        val activity = context as MainActivity
        try {
            // Huawei and Honor launchers take the badge count through their content providers.
            if ("huawei" == activity.romVendor) {
                val bundle = Bundle()
                bundle.putString("package", activity.getPackageName())
                bundle.putString("class", "com.duitalk.android.MainActivity")
                bundle.putInt("badgenumber", 0)
                activity.getContentResolver().call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge",
                    null,
                    bundle
                )
            } else if ("honor" == activity.romVendor) {
                val bundle = Bundle()
                bundle.putString("package", activity.getPackageName())
                bundle.putString("class", "com.duitalk.android.MainActivity")
                bundle.putInt("badgenumber", 0)
                val honorUri = Uri.parse("content://com.hihonor.android.launcher.settings/badge/")
                // If the first provider reports no type for its URI, the call goes to the provider
                // used for the other vendor instead.
                if (TextUtils.isEmpty(activity.getContentResolver().getType(honorUri))) {
                    activity.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle)
                } else {
                    activity.getContentResolver().call(honorUri, "change_badge", null, bundle)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        NotificationManagerCompat(activity).notificationManager.cancelAll()
    }

    /**
     * Opens the app's notification settings page and falls back to the app details page if that
     * start throws. The fallback start sits outside any try, so its failure reaches the caller.
     */
    @android.webkit.JavascriptInterface
    fun openNotificationSettings() {
        val activity: Context = context as MainActivity
        var intent: Intent
        try {
            intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName())
            activity.startActivity(intent)
        } catch (e: Exception) {
            intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", activity.getPackageName(), null)
            activity.startActivity(intent)
        }
    }

    /**
     * Creates the channel with id chat, the id showNotification maps to the msg category. If the
     * channel already exists, the system keeps its importance and updates only the name and
     * description.
     */
    @android.webkit.JavascriptInterface
    fun createChannel(importance: Int, name: String?, description: String?) {
        val activity = context as MainActivity
        val notificationChannel = NotificationChannel("chat", name, importance)
        notificationChannel.description = description
        notificationChannel.setShowBadge(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CompatApi.enableBubbles(notificationChannel)
        }
        notificationChannel.enableLights(true)
        // The full content shows on the lock screen.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
        notificationChannel.enableVibration(true)
        activity.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(notificationChannel)
    }

    /**
     * Returns the stored model under key when it is already an instance of modelClass. Before
     * returning it, a saved-state handle is attached if the factory is a
     * SavedStateViewModelFactory with a lifecycle. Otherwise a new model is built from the default
     * extras plus the key, stored and returned.
     */
    fun <T : ViewModel> getViewModel(key: String, modelClass: Class<T>): T {
        val store = context as ViewModelStore
        val viewModel = store.map.get(key)
        val factory = ringtone as ViewModelProvider.Factory
        if (modelClass.isInstance(viewModel)) {
            val requeryFactory = factory as? SavedStateViewModelFactory
            if (requeryFactory != null) {
                val lifecycle = requeryFactory.lifecycle
                if (lifecycle != null) {
                    LegacySavedStateHandleController.attachHandleIfNeeded(viewModel, requeryFactory.savedStateRegistry, lifecycle)
                }
            }
            return viewModel as T
        }
        // Works on a copy of the defaults, so adding the key does not change the extras used by
        // later calls.
        val extras = MutableCreationExtras(vibrator as CreationExtras)
        extras.map.put(ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY, key)
        val created: T = try {
            factory.create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            factory.create(modelClass)
        }
        // A model of another type stored under the same key is replaced here. For example, an
        // existing A under key k becomes a new B when B is requested.
        val previous = store.map.put(key, created)
        if (previous != null) {
            // The replaced model is cleared once it leaves the store.
            previous.clear()
        }
        return created
    }
}
