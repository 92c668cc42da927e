/*
 * Runtime-retained class annotation pairing a native language with an optional name.
 */
package org.lorsatia.bridge

@Retention()
@Target(AnnotationTarget.CLASS)
annotation class NativeClass(val language: NativeLanguages, val name: String = "")
