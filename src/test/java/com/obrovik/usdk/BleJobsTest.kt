/*
 * Plays a BLE reader through a custom GATT shadow and tests the SDK against it. When a GATT
 * connection reaches the device, accept offers a primary service with a write and a notify
 * characteristic. It forwards every accepted write to UProtocolDevice and attaches a consumer that
 * sends the device's replies back as notifications of at most 20 bytes. The first test goes from
 * an NFC record carrying the MAC through initBTtoMac, power setting and a firmware upload. The
 * second drives BleUtils directly with text commands. release tears down the SDK manager and the
 * BleUtils connection so the next test starts from scratch.
 */
package com.obrovik.usdk

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.os.Handler
import android.os.Looper
import com.obrovik.usdk.io.BleUtils
import com.obrovik.usdk.io.packet.ByteUtils
import com.obrovik.usdk.io.packet.SendToPacket
import com.obrovik.usdk.io.rfid.ProtocolReaderManager
import com.obrovik.usdk.io.trans.UProtocolDevice
import com.obrovik.usdk.listener.FWUpdateCallback
import com.obrovik.usdk.rfid.update.FWUProtocol
import com.obrovik.usdk.util.NFCUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer

/**
 * The remote BLE reader, played on Robolectric's GATT shadow: when the SDK connects it offers the
 * reader's UART service, then what the SDK writes to the write characteristic goes to the grip
 * module stand-in, and what the module sends comes back as 20-byte notifications.
 */
@Implements(BluetoothGatt::class)
class RemoteReaderGatt : ShadowBluetoothGatt() {
    /**
     * Set by accept. close uses it to detach this link from UProtocolDevice; if accept never ran
     * it stays null and close skips the detach.
     */
    private var link: Consumer<ByteArray>? = null

    @Implementation
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        // Only writes the base shadow accepts are forwarded, and the whole written value goes to
        // UProtocolDevice as one frame.
        val written = super.writeCharacteristic(characteristic)
        if (written) UProtocolDevice.getInstance().receive(characteristic.value)
        return written
    }

    @Implementation
    override fun close() {
        super.close()
        link?.let { UProtocolDevice.getInstance().detach(it) }
    }

    companion object {
        /**
         * The service and both characteristic UUIDs come from one template and differ only in that
         * digit.
         */
        private fun uuid(short: String) = UUID.fromString("6e40000$short-b5a3-f393-e0a9-e50e24dcca9e")

        fun accept(gatt: BluetoothGatt, mac: String) {
            val remote = Shadow.extract<RemoteReaderGatt>(gatt)
            val service = BluetoothGattService(uuid("1"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
            val write = BluetoothGattCharacteristic(uuid("2"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0)
            val notify = BluetoothGattCharacteristic(uuid("3"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
            notify.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0))
            service.addCharacteristic(write)
            service.addCharacteristic(notify)
            remote.addDiscoverableService(service)
            remote.allowCharacteristicNotification(notify)
            // A reply is sliced into 20-byte notifications, so 45 bytes arrive as 20, 20 and 5.
            // Locking on notify keeps the slices of two replies from interleaving, since they
            // share one characteristic value.
            remote.link = Consumer { bytes ->
                synchronized(notify) {
                    for (start in bytes.indices step 20) {
                        notify.value = bytes.copyOfRange(start, minOf(start + 20, bytes.size))
                        remote.gattCallback.onCharacteristicChanged(gatt, notify)
                    }
                }
            }
            UProtocolDevice.getInstance().attach(remote.link)
            // The connection is announced from the main looper rather than inline, so it reaches
            // the GATT callback only after accept returns, once the looper is idled.
            Handler(Looper.getMainLooper()).post { remote.notifyConnection(mac) }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RemoteReaderGatt::class])
class BleJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mac = "C0:FF:EE:00:00:01"

    @Before
    fun bluetooth() {
        // The BLE feature, the permission and an enabled adapter are all set before any connect.
        // The interceptor then calls accept for every GATT connection to this one address.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter.getRemoteDevice(mac)).setGattConnectionInterceptor { RemoteReaderGatt.accept(it, mac) }
    }

    @After
    fun release() {
        RFIDSDKManager.getInstance().release()
        BleUtils.getInstance().closeConnect()
    }

    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun tappedMacConnectsTheBleReaderAndItsFramesCrossTheCharacteristic() {
        // the reader's NFC tag carries its BLE address in payload bytes 64 down to 59
        val payload = ByteArray(66)
        // The hex "C0FFEE000001" goes in reversed: C0 lands at index 64 and 01 at index 59.
        ByteUtils.hexStr2Bytes(mac.replace(":", "")).forEachIndexed { i, b -> payload[64 - i] = b }
        val record = NdefRecord(NdefRecord.TNF_MIME_MEDIA, "application/vnd.bluetooth.le.oob".toByteArray(), ByteArray(0), payload)
        val tapped = NFCUtils.getBleMac(NdefMessage(record))
        assertEquals(mac, tapped)
        var status: Boolean? = null
        // status stays null until the callback runs; until idles the looper until it does.
        RFIDSDKManager.getInstance().initBTtoMac(app, tapped) { status = it }
        until { status != null }
        assertEquals(true, status)
        // setOutputPower returns 0, and ProtocolReaderManager then reports 21.
        assertEquals(0, RFIDSDKManager.getInstance().rfidManager.setOutputPower(21))
        assertEquals(21, ProtocolReaderManager.getInstance().outputPower)
        // over BLE a firmware image goes in 128-byte frames
        val image = ByteArray(200) { it.toByte() }
        val progress = CopyOnWriteArrayList<Int>()
        val results = CopyOnWriteArrayList<Int>()
        FWUProtocol.getInstance().updateReaderFirmwareByByte(object : FWUpdateCallback {
            override fun updateProcess(process: Int) {
                progress.add(process)
            }

            override fun updateResult(result: Int) {
                results.add(result)
            }
        }, "reader.bin", image)
        until { results.contains(0) }
        // The protocol is released before asserting, so it no longer runs during the checks.
        FWUProtocol.getInstance().release()
        assertEquals(listOf(64), progress)
        // The bytes UProtocolDevice reassembled from the frames must equal the image.
        assertArrayEquals(image, UProtocolDevice.getInstance().firmware())
    }

    @Test
    fun bleUtilsCarriesFramesBothWays() {
        val ble = BleUtils.getInstance()
        val received = ByteArrayOutputStream()
        ble.init(app)
        // The listener runs off the test thread, so every access to received locks on it.
        ble.setDataListener { synchronized(received) { received.write(it) } }
        assertTrue(ble.connectToDevice(mac))
        until { ble.isConnect }
        // toCMD returns hex, which is turned into bytes for the write. The set command stores 5,
        // the query that follows must echo it, and the reply is decoded as ISO_8859_1 so each byte
        // becomes exactly one character.
        assertTrue(ble.writeDataToCharacteristic(ByteUtils.hexStr2Bytes(SendToPacket.toCMD("SLPTIM!5"))))
        assertTrue(ble.writeDataToCharacteristic(ByteUtils.hexStr2Bytes(SendToPacket.toCMD("SLPTIM?"))))
        until { synchronized(received) { String(received.toByteArray(), Charsets.ISO_8859_1).contains("SLPTIM?OK5") } }
    }
}
