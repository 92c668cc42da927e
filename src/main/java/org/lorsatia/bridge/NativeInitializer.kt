/*
 * Runtime-retained function annotation whose selector argument falls back to init.
 */
package org.lorsatia.bridge

@Retention(AnnotationRetention.RUNTIME)
@Target(
    AnnotationTarget.FUNCTION)

annotation class NativeInitializer(val selector: String = "init")
