/*
 * Stand-in for the Iterable SDK, which no registry here serves: only the members this project calls,
 * doing the SDK's work in memory. No server is reached.
 */
package com.iterable.iterableapi;

public class IterableInAppMessage {
    private final Content content;

    public IterableInAppMessage(String html) {
        content = new Content(html);
    }

    public Content getContent() {
        return content;
    }

    public static class Content {
        public final String html;

        /**
         * This stub keeps only the html, unlike the SDK's Content, which also carries padding and
         * background settings.
         */
        Content(String html) {
            this.html = html;
        }
    }
}
