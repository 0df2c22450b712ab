/*
 * Turns a per-item content-type function into a lookup by index, applying it to items[index].
 */
package com.example.nexusrfid.ui.screens.globalsearch

private class ItemContentTypeLookup(
    private val contentType: kotlin.jvm.functions.Function1<Any?, Any?>,
    private val items: List<Any?>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
