/*
 * Argument-free function annotation kept at runtime, so reflection can find it.
 */
package org.lorsatia.bridge

@Retention(AnnotationRetention.RUNTIME)
@Target(
    AnnotationTarget.FUNCTION)

annotation class NativeDeallocator
