/*
 * Robolectric tests across the push client: ping handling per channel and network, the timed info
 * report, connection shutdown, protobuf round trips and unknown-field skipping, the traffic buffer
 * flush into SQLite, identifier readers backed by fake binders and a cursor, and small helpers.
 * Background work is posted to the TaskDispatcher's looper. The tests idle or advance that looper
 * explicitly, so each assertion sees exactly the tasks due by then.
 */
package app.bootstrap;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.net.*;
import android.os.*;
import com.xiaomi.push.service.G_2;
import com.xiaomi.push.service.XMPushService;
import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;
import proto.ProtoWriter;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the shared dispatcher's looper: idle runs the tasks its handler posted, and
     * idleFor advances the clock to fire delayed ones.
     */
    private final ShadowLooper dispatcherLooper = shadowOf(TaskDispatcher.getInstance(app).handler.getLooper());

    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    /**
     * Sets the active network before building the packet, so handlePing reads the given network
     * along with the channel and command.
     */
    private void ping(PushCallbackHandler handler, NetworkInfo network, int channel, String command) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        Packet p = new Packet();
        p.header = new PacketHeader();
        p.header.channelId = channel;
        p.header.command = command;
        handler.handlePing(p);
    }

    @Test
    public void pingPostsKind3ForChannel0PingKind1OtherwiseAndNothingOffline() {
        XMPushService service = new XMPushService(app);
        PushCallbackHandler handler = new PushCallbackHandler(service);
        ping(handler, network(TYPE_WIFI), 0, "PING");
        ping(handler, network(TYPE_MOBILE), 1, "PING");
        // This call runs with the mobile network from the previous call still active; by the
        // expected string it adds the third result, 0/1, and the two offline calls add none.
        handler.handlePing(null);
        ping(handler, null, 0, "PING");
        ping(handler, null, 0, "DATA");
        // Idling the dispatcher runs whatever the pings posted before the results are read.
        dispatcherLooper.idle();
        // wifi/kind of each recorded result
        assertEquals("1/3 0/1 0/1", service.pingResults.stream().map(r -> r[1] + "/" + r[2]).collect(Collectors.joining(" ")));
    }

    /**
     * Checks for a report timestamp, then clears the prefs, so each check sees only reports made
     * since the previous one.
     */
    private static boolean reported(SharedPreferences prefs) {
        boolean reported = prefs.contains("last_info_report");
        prefs.edit().clear().commit();
        return reported;
    }

    @Test
    public void infoReportRunsOnceOrEverySixtySecondsOnlyWhenFlagOn() {
        PushCallbackHandler handler = new PushCallbackHandler(app);
        TaskDispatcher dispatcher = TaskDispatcher.getInstance(app);
        SharedPreferences prefs = app.getSharedPreferences("mipush_extra", 0);
        G_2 config = new G_2();
        // With key 1 set to false, nothing is reported.
        config.values.put(1, false);
        handler.reportInfo(config, dispatcher, true);
        dispatcherLooper.idle();
        assertFalse(reported(prefs));

        config.values.remove(1);
        // With key 1 removed and false passed, the report runs once and not again over two
        // simulated days.
        handler.reportInfo(config, dispatcher, false);
        dispatcherLooper.idle();
        assertTrue(reported(prefs));
        dispatcherLooper.idleFor(Duration.ofDays(2));
        assertFalse(reported(prefs));

        // With key 2 set and true passed, it reports now and again only once sixty seconds pass:
        // nothing at 59 s, a report at 60 s.
        config.values.put(2, 30);
        handler.reportInfo(config, dispatcher, true);
        dispatcherLooper.idle();
        assertTrue(reported(prefs));
        dispatcherLooper.idleFor(Duration.ofSeconds(59));
        assertFalse(reported(prefs));
        dispatcherLooper.idleFor(Duration.ofSeconds(1));
        assertTrue(reported(prefs));
    }

    @Test
    public void shutdownHandsReasonAndCauseToListener() {
        XmppConnection connection = new XmppConnection();
        List<Object> heard = new ArrayList<>();
        // The listener records both arguments in order; IOException compares by identity, so the
        // list also proves the same cause instance arrived.
        connection.listener = (reason, cause) -> heard.addAll(Arrays.asList(reason, cause));
        Exception cause = new IOException("gone");
        new ShutdownConnectionTask(connection, 4, cause).b();
        assertEquals(Arrays.asList(4, cause), heard);
    }

    @Test
    public void trafficEventRoundTripsWithNestedCountersAndWritesItsComputedSize() throws IOException {
        TrafficEventMessage m = new TrafficEventMessage();
        // A negative uid checks that the sign survives the round trip.
        m.uid = -5;
        // Five chars but nine UTF-8 bytes (ü 2, n 1, ï 2, space 1, € 3), so the sizes must count
        // bytes.
        m.imsi = "ünï €";
        m.payload = new ByteString(new byte[] {0, -1, 7});
        m.counters = new TrafficCounters();
        // 1 << 20 is 1,048,576, whose 21 bits need three varint bytes.
        m.counters.bytes = 1 << 20;
        m.counters.packets = 3;
        m.counters.hasBytes = m.counters.hasPackets = true;
        m.hasUid = m.hasImsi = m.hasPayload = m.hasCounters = true;
        // carrier is filled but its has-flag is not, and the assertion below expects hasCarrier
        // false after reading back.
        m.carrier = "not flagged";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.writeTo(new ProtoWriter(out));
        byte[] bytes = out.toByteArray();
        // The computed size must equal the bytes actually written, which nested length prefixes
        // depend on.
        assertEquals(bytes.length, m.getSerializedSize());
        TrafficEventMessage back = (TrafficEventMessage) new TrafficEventMessage().mergeFrom(new ProtoReader(bytes));
        assertEquals(-5, back.uid);
        assertEquals("ünï €", back.imsi);
        assertArrayEquals(new byte[] {0, -1, 7}, back.payload.bytes);
        assertEquals((1 << 20) + 3, back.counters.bytes + back.counters.packets);
        assertFalse(back.hasCarrier || back.hasRcv);
        // Dropping the last byte cuts a field short, which the reader is expected to reject with
        // IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> new TrafficEventMessage().mergeFrom(new ProtoReader(Arrays.copyOf(bytes, bytes.length - 1))));
    }

    @Test
    public void flagsSkipUnknownFieldsAndGroupsStopAtStrayEndGroupAndWriteTheirSize() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ProtoWriter w = new ProtoWriter(out);
        // Unknown fields of every wire type come first: field 9 varint (-1, ten bytes), 10
        // fixed64, 11 fixed32, a group 12 wrapping a string, then string 13; raw out.write mixes
        // freely with w since the writer does not buffer.
        w.writeInt32(9, -1);
        w.writeTag(10, 1);
        out.write(new byte[8]);
        w.writeTag(11, 5);
        out.write(new byte[4]);
        w.writeTag(12, 3);
        w.writeString(4, "in group");
        w.writeTag(12, 4);
        w.writeString(13, "unknown");
        FlagsMessage f = new FlagsMessage();
        f.flag = f.hasFlag = f.hasName = true;
        f.name = "name";
        // Marks where the message starts, so only its own bytes are compared with
        // getSerializedSize.
        int start = out.size();
        f.writeTo(w);
        assertEquals(f.getSerializedSize(), out.size() - start);
        // An end-group tag 14 with no matching start; by the test's name, reading stops here and
        // the string after it is never read.
        w.writeTag(14, 4);
        w.writeString(3, "after");
        FlagsMessage back = (FlagsMessage) new FlagsMessage().mergeFrom(new ProtoReader(out.toByteArray()));
        assertTrue(back.flag && "name".equals(back.name));
        assertFalse(back.hasDetail || back.hasValue);
    }

    @Test
    public void flushMovesBufferedRecordsIntoTrafficDbAndKind0RunsWork() {
        TrafficRecord r = new TrafficRecord();
        r.packageName = "p";
        r.bytes = 42;
        // TrafficBuffer.records is static, so these records stay there until a flush drains them.
        TrafficBuffer.records.addAll(Arrays.asList(r, new TrafficRecord()));
        // Kind 1 with a Context moves the buffered records into the traffic table and empties the
        // buffer.
        new TrafficFlushTask(1, app).execute();
        assertTrue(TrafficBuffer.records.isEmpty());
        try (Cursor c = TrafficBuffer.helper.getReadableDatabase()
                .rawQuery("SELECT package_name, bytes FROM traffic ORDER BY _id", null)) {
            assertTrue(c.getCount() == 2 && c.moveToFirst());
            // The first row by _id is the first record added, package p with 42 bytes.
            assertEquals("p42", c.getString(0) + c.getLong(1));
        }
        boolean[] ran = {false};
        // The cast gives the lambda tasks.Work as its target type; ran is checked right after
        // execute, so kind 0 runs the work before returning.
        new TrafficFlushTask(0, (tasks.Work) () -> ran[0] = true).execute();
        assertTrue(ran[0]);
    }

    private static Binder idService(String descriptor, String id) {
        // Checks the caller's interface descriptor on every call; only the first transaction code
        // replies with the id, any other with a null string.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(descriptor);
                reply.writeNoException();
                reply.writeString(code == FIRST_CALL_TRANSACTION ? id : null);
                return true;
            }
        };
    }

    @Test
    public void oaidReadsVendorServicesAndVivoProvider() {
        ShadowApplication sa = shadowOf(app);
        String hw = "com.uodis.opendevice.OPENIDS_SERVICE";
        // Each intent resolves to a fake binder, so the clients below bind without a real service.
        sa.setComponentNameAndServiceForBindServiceForIntent(new Intent(hw).setPackage("com.huawei.hwid"),
                new ComponentName("com.huawei.hwid", "Ids"), idService("com.uodis.opendevice.aidl.OpenDeviceIdentifierService", "hw"));
        Intent op = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE")
                .setClassName("com.heytap.openid", "com.heytap.openid.IdentifyService");
        sa.setComponentNameAndServiceForBindServiceForIntent(op, op.getComponent(), idService("com.heytap.openid.IOpenID", "op"));
        // Kinds 0 and 1 pick the two services registered above; idling the main looper delivers
        // the connections before the ids are read.
        OaidClient huawei = new OaidClient(app, 0);
        OaidClient oppo = new OaidClient(app, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hw op", huawei.getOaid() + " " + oppo.getOaid());
        // Once the first action cannot be bound, a new kind-0 client is expected to end in state
        // 2.
        sa.declareActionUnbindable(hw);
        assertEquals(2, new OaidClient(app, 0).state);

        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("value"));
        cursor.setResults(new Object[][] {{"vivo"}});
        // The resolver returns a one-row cursor with a value column for the reader's identifier
        // URI.
        shadowOf(app.getContentResolver()).setCursor(Uri.parse(VivoIdentifierReader.identifierUri), cursor);
        VivoIdentifierReader vivo = new VivoIdentifierReader();
        vivo.context = app;
        // The id comes from the cursor, the cursor is closed, and support stays false until the
        // system property is set.
        assertTrue("vivo".equals(vivo.getOaid()) && cursor.getCloseWasCalled() && !vivo.isSupported());
        ShadowSystemProperties.override(VivoIdentifierReader.supportedProperty, "1");
        assertTrue(vivo.isSupported());
    }

    @Test
    public void networkCacheHandlerPoolAndExceptionsBehaveAsWritten() {
        NetworkInfo info = network(TYPE_WIFI);
        // The cache keeps the type read at construction: changing the info's type afterwards
        // leaves getNetworkType at wifi, and a key never stored gives null.
        NetworkInfoCache cache = new NetworkInfoCache(info);
        assertEquals(TYPE_WIFI, cache.getNetworkType());
        shadowOf(info).setConnectionType(TYPE_MOBILE);
        assertEquals(TYPE_WIFI, cache.getNetworkType());
        assertNull(cache.getCached("unknown"));

        // The int constructor yields a main-looper Handler whose messages are marked asynchronous.
        Handler h = (Handler) new PushCallbackHandler(7).target;
        Message msg = Message.obtain(h, () -> { });
        assertTrue(h.sendMessage(msg) && h.getLooper() == Looper.getMainLooper() && msg.isAsynchronous());

        assertTrue(new PushCallbackHandler(5, TimeUnit.MINUTES).target instanceof pooling.ExpiringPool);
        // A null unit fails at once with a NullPointerException whose message names timeUnit.
        assertTrue(assertThrows(NullPointerException.class, () -> new PushCallbackHandler(5, null))
                .getMessage().contains("timeUnit"));

        NestedException e = new NestedException("bad");
        e.exception = new IOException("io");
        String caused = "\n  -- caused by: java.io.IOException: io";
        // With a message, toString is that message, a colon and a space, then the caused-by line,
        // which begins with a newline.
        assertEquals("bad: " + caused, e.toString());
        // Built from the cause alone, toString is just the caused-by line.
        assertEquals(caused, new NestedException(e.exception).toString());
        // Built from a cause, PushException takes the cause's toString as its message.
        assertEquals("java.io.IOException: io", new PushException(e.exception).getMessage());
    }
}
