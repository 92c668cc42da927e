/*
 * Runtime-retained function annotation whose one required argument is a function name.
 */
package org.lorsatia.bridge

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class NativeCreator(val function: String)
