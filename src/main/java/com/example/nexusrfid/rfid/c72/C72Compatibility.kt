/*
 * Detects whether the app runs on a Chainway handheld and which serial ports its UHF reader is
 * likely on, then can point the legacy Chainway SDK at a chosen port. Detection rests on one
 * lowercased signature built from `Build` fields, the SDK's reported model and a few system
 * properties. That signature is computed once and cached. `isLikelyC72Device` gates
 * `prefersModernUhfUart`, which in turn picks the preferred port, orders the candidate port list
 * and sets the default for `applyLegacySdkOverrides`.
 */
package com.example.nexusrfid.rfid.c72

import android.os.Build
import com.rscja.CWDeviceInfo

internal object C72Compatibility {
    private const val LegacyDeviceConfigurationClass = "com.rscja.deviceapi.DeviceConfiguration"

    private const val ModernC72UhfUart = "/dev/ttyS1"
    private const val ModernC72ScannerUart = "/dev/ttyS0"
    private const val LegacyC72MtkUhfUart = "/dev/ttyMT1"
    private const val LegacyC72AltUhfUart = "/dev/ttyMT3"
    private const val LegacyC72ScannerUart = "/dev/ttyMT0"

    private val supportedChainwayModels = listOf(
        "c70", "c71", "c72", "c75", "c76",
        "c6000", "c90", "hce600",
        "c5", "cw103", "cw95", "cw102", "cw107", "cw108",
        "p80", "c66", "c61", "c60", "h100q", "a8",
        "a4", "c4050",
        "mc50", "mc51", "cw127", "ura4"
    )

    private val genericChainwayUhfUarts = listOf(
        "/dev/ttyS1", "/dev/ttyS0", "/dev/ttyS3", "/dev/ttyS9",
        "/dev/ttyMT1", "/dev/ttyMT2", "/dev/ttyMT3", "/dev/ttyMT0"
    )

    /**
     * Built on first access and reused for the process lifetime; `LazyThreadSafetyMode.NONE` adds
     * no locking, so concurrent first calls may each build it.
     */
    private val cachedSignature by lazy(LazyThreadSafetyMode.NONE) { buildSignatureInternal() }

    fun isLikelyC72Device(): Boolean {
        val signature = buildSignature()
        val model = detectedChainwayModel().orEmpty().lowercase()
        // The model is fetched fresh here and appended, although the cached signature already
        // holds its value from first use. Matching is by substring anywhere in this text.
        val combinedSignature = "$signature $model"
        return combinedSignature.contains("chainway") ||
            supportedChainwayModels.any { combinedSignature.contains(it) }
    }

    fun prefersModernUhfUart(): Boolean {
        // Non-Chainway devices never prefer the modern port, whatever their signature holds.
        if (!isLikelyC72Device()) return false
        val signature = buildSignature()
        return signature.contains("6765") ||
            signature.contains("a13") ||
            signature.contains("android 13") ||
            signature.contains("c72_v")
    }

    fun preferredUhfUartPath(): String? {
        return if (prefersModernUhfUart()) ModernC72UhfUart else null
    }

    /**
     * Modern devices give ttyS1, ttyMT1, ttyMT3, ttyS0, ttyS3, ttyS9, ttyMT2, ttyMT0; others give
     * ttyMT1, ttyMT3, ttyS1, ttyS0, ttyS3, ttyS9, ttyMT2, ttyMT0.
     */
    fun candidateUhfUartPaths(): List<String> {
        val preferredCandidates = if (prefersModernUhfUart()) {
            listOf(ModernC72UhfUart, LegacyC72MtkUhfUart, LegacyC72AltUhfUart)
        } else {
            listOf(LegacyC72MtkUhfUart, LegacyC72AltUhfUart, ModernC72UhfUart)
        }

        // `distinct` keeps the first occurrence, so the preferred order wins and generic ports
        // only append those not yet listed.
        return (preferredCandidates + genericChainwayUhfUarts).distinct()
    }

    // Points the legacy SDK's static UART configuration at the given port via reflection.
    fun applyLegacySdkOverrides(preferredUart: String? = preferredUhfUartPath()): Boolean {
        // With no preferred port, nothing is touched and the result is false.
        preferredUart ?: return false
        val scannerUart = scannerUartFor(preferredUart)

        // A missing class or field makes the result false, but fields set before the failure keep
        // their new values.
        return runCatching {
            val deviceConfigurationClass = Class.forName(LegacyDeviceConfigurationClass)
            setStaticField(deviceConfigurationClass, "uartPath", preferredUart)
            setStaticField(deviceConfigurationClass, "uartPath_RFID", preferredUart)
            setStaticField(deviceConfigurationClass, "uartPath_Fingerprint", preferredUart)
            setStaticField(deviceConfigurationClass, "uartPath_1D", scannerUart)
            setStaticField(deviceConfigurationClass, "uartPath_2D", scannerUart)
            setStaticField(deviceConfigurationClass, "CURRENT_PLATFORM", 1)
        }.isSuccess
    }

    fun readSystemProperty(name: String): String {
        return runCatching {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val method = systemPropertiesClass.getMethod("get", String::class.java, String::class.java)
            // Calls the hidden static `SystemProperties.get(name, "")`; a missing property, a null
            // result or any reflection failure yields "".
            method.invoke(null, name, "")?.toString().orEmpty()
        }.getOrDefault("")
    }

    fun detectedChainwayModel(): String? {
        // Prefers the combined model-and-CPU string, falls back to the plain model, and returns
        // null when both are blank or the SDK call throws.
        return runCatching {
            val deviceInfo = CWDeviceInfo.getDeviceInfo()

            val modelAndCpu = deviceInfo.modelAndCpu.orEmpty().trim()

            if (modelAndCpu.isNotBlank()) {
                modelAndCpu
            } else {
                deviceInfo.model.orEmpty().trim().ifBlank { null }
            }
        }.getOrNull()
    }

    private fun buildSignature(): String {
        return cachedSignature
    }

    private fun buildSignatureInternal(): String {
        return listOf(
            Build.MANUFACTURER,
            Build.BRAND,
            Build.MODEL,
            Build.DEVICE,
            Build.PRODUCT,
            Build.DISPLAY,
            Build.ID,
            Build.HARDWARE,
            Build.BOARD,
            Build.FINGERPRINT,
            detectedChainwayModel().orEmpty(),
            readSystemProperty("ro.cw.model"),
            readSystemProperty("ro.board.platform"),
            readSystemProperty("ro.mediatek.platform")
        )
            .joinToString(" ")
            .lowercase()
    }

    /**
     * The scanner port follows the UHF port's family: ttyS1 maps to ttyS0, and any other port maps
     * to ttyMT0.
     */
    private fun scannerUartFor(uhfUart: String): String {
        return if (uhfUart == ModernC72UhfUart) {
            ModernC72ScannerUart
        } else {
            LegacyC72ScannerUart
        }
    }

    /**
     * `getDeclaredField` finds only fields declared on this class, and a null receiver is used
     * because the fields are static; failures propagate to the caller.
     */
    private fun setStaticField(targetClass: Class<*>, fieldName: String, value: Any) {
        val field = targetClass.getDeclaredField(fieldName)
        field.isAccessible = true
        field.set(null, value)
    }
}
