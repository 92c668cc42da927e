/*
 * Turns Robolectric's log entries under the tag "native" into their message strings, in logging
 * order, so tests can compare them with the exact calls they expect.
 */
package com.dormedor.jbridge;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

/**
 * What reached the native stand-in in this test, in order, as it logged it.
 */
public final class NativeLog {
    public static List<String> calls() {
        return ShadowLog.getLogsForTag("native").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
