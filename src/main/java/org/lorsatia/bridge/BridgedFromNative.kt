/*
 * Function annotation naming a native language, kept in class files but hidden from reflection.
 */
package org.lorsatia.bridge

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class BridgedFromNative(val language: NativeLanguages)
