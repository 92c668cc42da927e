/*
 * Stand-in for the Iterable SDK, which no registry here serves: only the members this project calls,
 * doing the SDK's work in memory. No server is reached.
 */
package com.iterable.iterableapi;

public enum IterableActionSource {
    /**
     * Only IN_APP exists here; the SDK's enum also has PUSH and APP_LINK.
     */
    IN_APP
}
