/*
 * Drives the grip module through ProtocolReaderManager after the SDK is initialised and switched
 * to UProtocol, covering settings, masks, tag memory by EPC and by TID, barcodes and two firmware
 * updaters. Each test calls grip() first, so the reader singleton has a connected module, and
 * release() in @After tears the SDK down so the next test can init again. The tags the module
 * reports come from the obrovik.epcs system property. @Before resets it, and tests that need other
 * tags overwrite it before grip(). Asynchronous results land in thread-safe lists and are awaited
 * with until, which also runs the main looper.
 */
package com.obrovik.usdk

import android.device.DeviceManager
import android.os.Looper
import com.obrovik.usdk.bean.RfidParameter
import com.obrovik.usdk.bean.enums.QueryMemBank
import com.obrovik.usdk.io.rfid.ProtocolReaderManager
import com.obrovik.usdk.io.trans.UProtocolDevice
import com.obrovik.usdk.listener.FWUpdateCallback
import com.obrovik.usdk.rfid.aidl.IRfidCallback
import com.obrovik.usdk.rfid.update.FWRoyalRay
import com.obrovik.usdk.rfid.update.FWUProtocol
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's other public jobs on the grip module (UProtocol), each from its entry point through
 * the SDK's framing and reply parsing to the module stand-in and back: settings, tag memory,
 * barcodes and firmware updates; and the royalRay module's firmware update.
 */
@RunWith(RobolectricTestRunner::class)
class GripJobsTest {
    /**
     * A getter rather than a stored value, so every use asks RFIDSDKManager for its current
     * instance, also after release() in the previous test.
     */
    private val sdk get() = RFIDSDKManager.getInstance()
    /**
     * The password passed to memory jobs until a test sets its own; once a tag has another access
     * password, jobs with this one return 4.
     */
    private val pwd = "00000000"

    @Before
    fun tags() {
        // System properties outlive a test in the JVM, so the two-tag list is restored before
        // every test in case one overwrote it.
        System.setProperty("obrovik.epcs", "300000000000000000000001,300000000000000000000002")
    }

    @After
    fun release() {
        // Releasing after each test lets the next grip() run init and switchDevice from the start.
        sdk.release()
    }

    private fun grip(): ProtocolReaderManager {
        var status: Boolean? = null
        // init reports through the lambda, and the assertion right after expects status already
        // set, so the callback must have run before init returned.
        sdk.init(RuntimeEnvironment.getApplication()) { status = it }
        assertEquals(true, status)
        // Arguments false and "UProtocol" move the SDK onto the grip module; the singleton
        // returned next is the reader this switch connected.
        assertTrue(sdk.switchDevice(false, "UProtocol"))
        return ProtocolReaderManager.getInstance()
    }

    /**
     * Polls done for up to ten seconds. Each pass advances the main looper by 100 ms so posted
     * callbacks run, then sleeps 10 ms for background threads. The final assertTrue checks done
     * again, so a timeout fails the test instead of passing silently.
     */
    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun settingsAreSetAndReadBack() {
        val r = grip()
        // "EU" reads back as band 9 through workRegion, and the setFrequencyRegion call below
        // reads back as band 3 through the same getter.
        assertEquals(0, r.SetWorkRegion("EU"))
        assertEquals(9, r.workRegion.band)
        // the frequency region is the same region of the module
        assertEquals(0, r.setFrequencyRegion(3, 0, 5))
        assertEquals(3, r.workRegion.band)
        // a custom spacing travels in units of 125 kHz
        assertEquals(0, r.setCustomRegion(1, 2, 500, 4, 902750))
        r.customRegion.let { assertEquals(listOf(500, 4, 902750), listOf(it.FreSpace[0], it.FreNum[0], it.StartFre[0])) }
        assertEquals(0, r.setProfile(2))
        assertEquals(0, r.setSession(1))
        assertEquals(0, r.setQValue(5))
        assertEquals(0, r.setInventoryWithTarget(1))
        assertEquals(0, r.setInventoryWithScanTime(20))
        // Each setter above is checked through its own getter, in the order profile, session, Q,
        // target and scan time.
        assertEquals(listOf(2, 1, 5, 1, 20), listOf(r.profile, r.session, r.qValue, r.inventoryWithTarget, r.inventoryWithScanTime))
        assertEquals(0, r.setRange(30))
        assertEquals(30, r.range)
        // an RSSI floor travels as a range byte among the other parameters
        assertEquals(0, r.setInventoryParameter(RfidParameter().apply { Range = 0; Password = "12345678" }))
        // Only the password is read back here; the Range of 0 travels with it but is not checked.
        assertEquals("12345678", r.inventoryWithPassword)
    }

    @Test
    fun queryModeAndMasksShapeWhatTheInventoryReports() {
        val r = grip()
        // Thread-safe because the callback may add reads while the test polls and compares the
        // list.
        val reads = CopyOnWriteArrayList<Pair<String, String>>()
        r.registerCallback(object : IRfidCallback {
            override fun onInventoryTag(epc: String?, data: String?, rssi: Int) {
                reads.add(epc.orEmpty() to data.orEmpty())
            }

            override fun onInventoryTagEnd() {}
        })
        try {
            // EPC_TID makes each report carry the tag's TID in data, so every read becomes an EPC
            // and TID pair.
            assertEquals(0, r.setQueryMode(QueryMemBank.EPC_TID, 0, 6))
            assertEquals(QueryMemBank.EPC_TID, r.queryMode)
            // bits 32 on of the EPC bank: the EPC after CRC and PC
            assertEquals(0, r.addMask(1, 8, 24, "300000000000000000000002"))
            assertEquals(0, r.inventorySingle())
            until { reads.isNotEmpty() }
            // Only the second tag passes the mask, so exactly one read arrives, its TID ending in
            // 2.
            assertEquals(listOf("300000000000000000000002" to "E20000000000000000000002"), reads)
            reads.clear()
            assertEquals(0, r.clearMask())
            assertEquals(0, r.inventorySingle())
            // With the mask cleared, both tags of obrovik.epcs are reported again.
            until { reads.size == 2 }
        } finally {
            // Runs even when an assertion fails, so TID reports and the mask are not left set on
            // the reader singleton.
            r.setQueryMode(QueryMemBank.EPC, 0, 0)
            r.clearMask()
        }
    }

    @Test
    fun tagMemoryIsWrittenAndReadBackByEpc() {
        // Replaces the @Before list with one tag before grip() connects.
        System.setProperty("obrovik.epcs", "300000000000000000000011")
        val r = grip()
        val epc = "300000000000000000000011"
        // Writes the words 1234 and ABCD at word 1 of bank 3. The three-word read from word 0 then
        // returns the untouched word 0000 followed by them.
        assertEquals(0, r.writeTag(epc, pwd, 3, 1, "1234ABCD"))
        assertEquals("00001234ABCD", r.readTag(epc, 3, 0, 3, pwd).data)
        val renamed = "300000000000000000000019"
        assertEquals(0, r.writeTagEpc(epc, pwd, renamed))
        // In the EPC bank, word 1 is the PC word under EPC Gen2. Seven words from there give 3000
        // followed by the six words of the new EPC.
        assertEquals("3000$renamed", r.readTagExt(renamed, 1, 1, 7, pwd).data)
        // Erasing two words from word 1 of bank 3 zeroes the 1234ABCD written above, as the read
        // that follows shows.
        assertEquals(0, r.eraseTag(renamed, pwd, 3, 1, 2))
        assertEquals("00000000", r.readTag(renamed, 3, 1, 2, pwd).data)
        // access password 7: the lock and then the locked user bank take it alone
        assertEquals(0, r.writeTag(renamed, pwd, 0, 2, "00000007"))
        // The access password is now 7, so the lock with the old password returns 4.
        assertEquals(4, r.lockTag(renamed, pwd, 3, 2))
        assertEquals(0, r.lockTag(renamed, "00000007", 3, 2))
        // After the lock, bank 3 takes writes only with the access password, so the old password
        // returns 4.
        assertEquals(4, r.writeTag(renamed, pwd, 3, 0, "FFFF"))
        assertEquals(0, r.writeTag(renamed, "00000007", 3, 0, "FFFF"))
        // kill password 5
        assertEquals(0, r.writeTag(renamed, "00000007", 0, 0, "00000005"))
        assertEquals(0, r.killTag(renamed, "00000005"))
        // A killed tag no longer answers, so the read returns code 1 rather than data.
        assertEquals(1, r.readTag(renamed, 1, 2, 6, pwd).code)
    }

    @Test
    fun tagsAreReachedByTid() {
        System.setProperty("obrovik.epcs", "300000000000000000000021,300000000000000000000022")
        val r = grip()
        val tid = "E20000000000000000000002"
        // readDataByTid returns the data string itself, not a result object; six words of bank 2
        // read back the TID used to find the tag.
        assertEquals(tid, r.readDataByTid(tid, 2, 0, 6, pwd))
        assertEquals(0, r.writeTagByTid(tid, 3, 0, pwd, "CAFE"))
        assertEquals("CAFE", r.readDataByTid(tid, 3, 0, 1, pwd))
        assertEquals(0, r.writeTagEpcByTid(tid, pwd, "ABCD"))
        // A one-word EPC makes the PC word 0800, whose Gen2 length field counts one word. The two
        // words read from word 1 are that PC word and the EPC.
        assertEquals("0800ABCD", r.readDataByTid(tid, 1, 1, 2, pwd))
        // lockbyTID takes bank and mode before the password, unlike lockTag; afterwards the write
        // with the same password returns 4.
        assertEquals(0, r.lockbyTID(tid, 3, 3, pwd))
        assertEquals(4, r.writeTagByTid(tid, 3, 0, pwd, "BEEF"))
        assertEquals(0, r.writeTagByTid(tid, 0, 0, pwd, "00000005"))
        assertEquals(0, r.killTagByTid(tid, "00000005"))
        // After the kill the TID no longer answers, so readDataByTid returns null instead of data.
        assertNull(r.readDataByTid(tid, 2, 0, 6, pwd))
    }

    @Test
    fun barcodesReachTheBarcodeCallback() {
        // The two barcodes the scan head delivers, in this order.
        System.setProperty("obrovik.barcodes", "4006381333931,HELLO")
        sdk.enableScanHead(true)
        // enableScanHead runs before grip(), and its effect is checked on the DeviceManager
        // setting rather than on the reader.
        assertEquals("520-521-522-523-", DeviceManager().getSettingProperty("persist-persist.sys.scan.key"))
        val r = grip()
        val codes = CopyOnWriteArrayList<String>()
        // The callback gets bytes; Kotlin's String(ByteArray) decodes them as UTF-8.
        r.registerBarcodeCallback { codes.add(String(it)) }
        assertEquals(0, r.switchScanMode(1))
        assertEquals(0, r.startScanBarcode(true))
        until { codes.size == 2 }
        assertEquals(listOf("4006381333931", "HELLO"), codes)
    }

    /**
     * Records every progress and result the updater reports. The lists are thread-safe because the
     * updater may call back from another thread than the polling test.
     */
    private class Update : FWUpdateCallback {
        val progress = CopyOnWriteArrayList<Int>()
        val results = CopyOnWriteArrayList<Int>()
        override fun updateProcess(process: Int) {
            progress.add(process)
        }

        override fun updateResult(result: Int) {
            results.add(result)
        }
    }

    @Test
    fun gripFirmwareIsStreamedInSerialChunks() {
        grip()
        // Bytes 0 to 255 repeating over 600 bytes, so a dropped or reordered chunk changes the
        // image the device keeps and fails the final comparison.
        val image = ByteArray(600) { it.toByte() }
        val update = Update()
        FWUProtocol.getInstance().updateReaderFirmwareByByte(update, "reader.bin", image)
        until { update.results.contains(0) }
        // Released before the asserts, so the updater singleton is freed whatever they find.
        FWUProtocol.getInstance().release()
        // 14 is reported before the final 0, and nothing else is.
        assertEquals(listOf(14, 0), update.results)
        // two full 256-byte frames before the last
        assertEquals(85, update.progress.last())
        // UProtocolDevice keeps the firmware it received, so the whole image must arrive byte for
        // byte.
        assertArrayEquals(image, UProtocolDevice.getInstance().firmware())
    }

    @Test
    fun royalRayFirmwareUpdateEndsInSuccess() {
        val update = Update()
        FWRoyalRay.getInstance().updateReaderFirmwareByByte(update, "reader.bin", ByteArray(600))
        until { update.results.contains(0) }
        FWRoyalRay.getInstance().release()
        assertEquals(listOf(14, 0), update.results)
        assertEquals(100, update.progress.last())
    }
}
