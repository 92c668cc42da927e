/*
 * Runtime-retained function annotation carrying a required C function name string.
 */
package org.lorsatia.bridge

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class BridgedToNativeC(val function: String)
