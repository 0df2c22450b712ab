/*
 * Tests SignalResolver.resolve, which chooses a strategy for reading a tag's RSSI, maps it to a
 * 0..100 percent and keeps per-EPC history so later reads are smoothed. A fresh resolver is used
 * wherever a result must not depend on earlier reads. The smoothing test reuses one resolver and
 * calls reset to drop that EPC's history.
 */
package com.example.nexusrfid.rfid.search

import com.example.nexusrfid.rfid.CollectorModel
import com.example.nexusrfid.rfid.RfidTagRead
import org.junit.Assert.assertEquals
import org.junit.Test

class SignalResolverTest {
    private fun resolve(resolver: SignalResolver, rssi: Int?, raw: String?, model: CollectorModel, at: Long = 0) =
        resolver.resolve("E200", RfidTagRead(epc = "E200", rssi = rssi, rawRssi = raw, seenAtMillis = at), model)

    @Test
    fun theBestFittingReadingOfTheRawValueIsChosen() {
        // a dBm value maps -95..-20 onto 0..100
        resolve(SignalResolver(), -57, "-57 dBm", CollectorModel.R6).run {
            assertEquals(SignalStrategyKind.NegativeRssi, strategy)
            // (-57 + 95) / 75 * 100 = 50.67, which rounds to 51.
            assertEquals(51, percent)
        }
        // an R6 value above 100 can only be its 0..255 scale
        resolve(SignalResolver(), 200, "200", CollectorModel.R6).run {
            assertEquals(SignalStrategyKind.PositiveRssi, strategy)
            // 200 / 255 * 100 = 78.4, which gives 78.
            assertEquals(78, percent)
        }
        // up to 100, a percent beats a positive RSSI scale
        resolve(SignalResolver(), 60, "60", CollectorModel.UROVO).run {
            assertEquals(SignalStrategyKind.DirectPercent, strategy)
            assertEquals(60, percent)
        }
        // with no number the first number of the text is used, sign and rounding kept
        assertEquals(-62, resolve(SignalResolver(), null, "-61.6 dBm", CollectorModel.R6).normalizedRssi)
        resolve(SignalResolver(), null, null, CollectorModel.R6).run {
            assertEquals(SignalStrategyKind.Unknown, strategy)
            assertEquals(0, percent)
            assertEquals("Sem sinal", distanceHint)
        }
    }

    @Test
    fun successiveReadsOfATagAreSmoothedAndResetForgetsThem() {
        val resolver = SignalResolver()
        // A first read has nothing to smooth against: (-65 + 95) / 75 * 100 = 40.
        assertEquals(40, resolve(resolver, -65, "-65", CollectorModel.R6, at = 0).percent)
        // rising uses R6's attack: 40 + (60 - 40) * 0.58
        assertEquals(52, resolve(resolver, -50, "-50", CollectorModel.R6, at = 100).percent)
        // a change under 2 points keeps the previous value
        assertEquals(52, resolve(resolver, -55, "-55", CollectorModel.R6, at = 200).percent)
        resolver.reset("E200")
        // After reset the same -55 maps straight to 53, with no smoothing.
        assertEquals(53, resolve(resolver, -55, "-55", CollectorModel.R6, at = 300).percent)
        // C72 caps a first sample, however strong
        assertEquals(28, resolve(SignalResolver(), -30, "-30", CollectorModel.C72).percent)
    }
}
