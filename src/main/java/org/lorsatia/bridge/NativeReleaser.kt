/*
 * Argument-free function annotation retained at runtime and visible to reflection.
 */
package org.lorsatia.bridge

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class NativeReleaser
