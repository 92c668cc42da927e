/*
 * Wraps a native handle as a Long; release hands it to nativeDeallocator, which subclasses must
 * override or it throws.
 */
package org.lorsatia.bridge

open class BasicBridgedObject : BridgedObject {
    @JvmField
    protected var nativeObject: Long = 0

    override fun release() {
        nativeDeallocator(nativeObject)
    }

    protected open fun nativeDeallocator(nativeObjectID: Long) {
        throw RuntimeException("Native deallocator should be overloaded in subclass")
    }
}
