/*
 * Interface for objects whose native side is freed by calling release.
 */
package org.lorsatia.bridge

interface BridgedObject {
    fun release()
}
