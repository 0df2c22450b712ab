/*
 * Every reader model the app can be set to, each with its label text; entries lists them in
 * declaration order.
 */
package com.example.nexusrfid.rfid

enum class CollectorModel(val label: String) {
    R6("R6"),
    C72("C72"),
    MC339U("MC339U"),
    UROVO("Urovo"),
    BLUEBIRD("Bluebird"),
    SIMULADOR("Simulador"),
    HONEYWELL_IH21("Honeywell IH21"),
    HONEYWELL_IP30("Honeywell IP30"),
    ACURA("Acura"),
    MARKANTI_AUTOID9("Markanti AutoID9"),
    IDENTIX_C4000("Identix C4000"),
    BAT_R9016("BAT R9016"),
    BAT("BAT"),
    DOTR_R900("DOTR R900"),
    EMBISPHERE("Embisphere")
}
