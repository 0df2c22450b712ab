package com.example.nexusrfid.ui.screens.globalsearch

// Default per-item lambda for lazy list items: yields null for every item.
private object DefaultItemKey : kotlin.jvm.functions.Function1<Any?, Void?> {
    /**
     * Void? admits no value but null, so any input gives null.
     */
    override fun invoke(it: Any?): Void? = null
}
