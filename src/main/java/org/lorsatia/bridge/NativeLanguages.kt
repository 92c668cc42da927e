/*
 * Lists the three native languages the bridge annotations can name.
 */
package org.lorsatia.bridge

enum class NativeLanguages {
    C,
    CXX,
    OBJC
}
