package com.rscja.system

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Each manager is a process-wide instance bound to the first Context, so each is used by one test.
 */
@RunWith(RobolectricTestRunner::class)
class SystemCommandsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun sentCommands() = shadowOf(app).broadcastIntents
        .filter { it.action == "nexusrfid.rscja.CDM_COMMAND" }
        .map { it.getStringExtra("command") }

    @Test
    fun deviceManageCallsReachTheAgentAsCommandTexts() {
        val manage = DeviceManageImpl.getInstance(app)
        manage.setVolume(1, 7)
        manage.setModel("C72 'pro'")
        manage.disableWifi(true)
        assertThrows(IllegalArgumentException::class.java) { manage.setVolume(1, 8) }
        manage.setVolume(4, 100)

        assertEquals(listOf("setVolume(1,7)", "setModel('C72 \\'pro\\'')", "disableWifi(true)"), sentCommands())
    }

    @Test
    fun keyMappingCallsReachTheAgentAsCommandTexts() {
        val manage = KeyMappingManageImpl.getInstance(app)
        val apk = ApkInfo().apply {
            packageName = "com.example.scan"
            extras = listOf(ApkInfo.Extras("mode", "fast", 1), ApkInfo.Extras("beep", null, 2))
        }
        manage.startActivity("F1", apk)
        manage.sendKeyCode("F2", "KEYCODE_ENTER")
        assertThrows(IllegalArgumentException::class.java) { manage.startActivity(null, apk) }

        assertEquals(
            listOf(
                "kmStartActivity('F1',{package:'com.example.scan',extras:[{i:0,key:'mode',value:'fast',type:1},{i:1,key:'beep',value:'null',type:2}]})",
                "kmSendKeyCode('F2','KEYCODE_ENTER')"
            ),
            sentCommands()
        )
    }
}
