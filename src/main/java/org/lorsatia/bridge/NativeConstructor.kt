/*
 * Runtime-retained function annotation that takes an optional alias string.
 */
package org.lorsatia.bridge

@Retention()
@Target(AnnotationTarget.FUNCTION)
annotation class NativeConstructor(val alias: String = "")
