/*
 * Runtime-retained function annotation holding an optional Objective-C selector string.
 */
package org.lorsatia.bridge

@Retention()
@Target(AnnotationTarget.FUNCTION)
annotation class BridgedToNativeObjC(val selector: String = "")
