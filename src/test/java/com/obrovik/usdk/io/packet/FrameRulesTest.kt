package com.obrovik.usdk.io.packet

import com.obrovik.sq91.DecryUtils as Sq91DecryUtils
import com.obrovik.usdk.io.bean.ResultBean
import com.obrovik.usdk.io.queue.CacheData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FrameRulesTest {
    private val reply = SendToPacket.toCMD("RFDPWR?OK20")
    private val tags = SendToPacket.toCMDUpgrades(EnumType.ToOperate.TO_OP_RFID, "10C8000000E20000000000000000000001")

    @Before
    fun clear() {
        DecryUtils.setClearFiled()
        CacheData.clearMap()
    }

    @Test
    fun commandFrameCarriesCrc32AndLengthLowByteFirst() {
        // the enable frame the sled manager sends as a constant
        assertEquals(
            "110100000000010300AB46727C1200000000000000000000000101524644454E412131",
            SendToPacket.toCMD("RFDENA!1").uppercase()
        )
    }

    @Test
    fun splitFrameIsReassembled() {
        assertTrue(ToCMDType.pullCMD(false, reply.substring(0, 30)).isEmpty())
        val results = ToCMDType.pullCMD(false, reply.substring(30))
        assertEquals(1, results.size)
        assertTrue(results[0].res03.endsWith("RFDPWR?OK20"))
    }

    @Test
    fun mergedFramesAfterNoiseAreAllDecoded() {
        val results = ToCMDType.pullCMD(false, "00FF" + tags + reply)
        assertEquals(listOf("02", "03"), results.map { it.type })
        assertEquals("E20000000000000000000001", results[0].tagList.single().epc)
        assertEquals(200, results[0].tagList.single().rssi)
    }

    @Test
    fun sq91StreamKeepsTheMarkAfterNoiseAndTheFrameAfterIt() {
        val first = Sq91DecryUtils.parseProtocolData(false, "00FF" + reply + SendToPacket.toCMD("RFDENA!1"))
        assertTrue(first.res03.endsWith("RFDPWR?OK20"))
        assertTrue(Sq91DecryUtils.parseProtocolData(false, "").res03.endsWith("RFDENA!1"))
    }

    @Test
    fun sq91StreamDropsNoiseWithAnImpossibleLength() {
        assertNull(Sq91DecryUtils.parseProtocolData(false, "11" + "00".repeat(12) + "000000FF"))
        assertNull(Sq91DecryUtils.parseProtocolData(false, "11" + "00".repeat(12) + "0000007F"))
        assertTrue(Sq91DecryUtils.parseProtocolData(false, reply).res03.endsWith("RFDPWR?OK20"))
    }

    @Test
    fun sq91ShortFrameIsDecoded() {
        val barcode = SendToPacket.toCMDUpgrades(EnumType.ToOperate.TO_OP_SCAN, "4142")
        assertEquals("AB", Sq91DecryUtils.toRecvPacket(barcode).barcode)
        assertNull(Sq91DecryUtils.toRecvPacket(barcode.substring(0, 20)))
    }

    @Test
    fun sq91FrameInThreeChunksIsReassembled() {
        val barcode = SendToPacket.toCMDUpgrades(EnumType.ToOperate.TO_OP_SCAN, "414243444546")
        assertNull(Sq91DecryUtils.toRecvPacket(barcode.substring(0, 36)))
        assertNull(Sq91DecryUtils.toRecvPacket(barcode.substring(36, 40)))
        // the last chunk also carries the start of the next frame
        assertEquals("ABCDEF", Sq91DecryUtils.toRecvPacket(barcode.substring(40) + "11").barcode)
    }

    @Test
    fun repliesAreFiledUnderTheirCommandsKey() {
        fun deal(text: String, hex: String = "") = ToCMDType.dealCMD(ResultBean().apply {
            type = "03"
            res03 = text
            res03Hex = ByteUtils.stringToHex(text) + hex
        })
        deal("RFDPWR!OK")
        deal("RFDPWR?OK20")
        deal("RFDINF?OK", "0256310231")
        assertEquals("OK", CacheData.getContent(11))
        assertEquals("OK20", CacheData.getContent(12))
        assertEquals("OK0256310231", CacheData.getContent(27))
    }
}
