/*
 * Runtime-retained function annotation whose alias argument may be left out.
 */
package org.lorsatia.bridge

@Retention()
@Target(AnnotationTarget.FUNCTION)
annotation class BridgedToNativeCxx(val alias: String = "")
