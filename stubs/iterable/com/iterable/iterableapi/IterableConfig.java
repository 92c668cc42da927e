/*
 * Stand-in for the Iterable SDK, which no registry here serves: only the members this project calls,
 * doing the SDK's work in memory. No server is reached.
 */
package com.iterable.iterableapi;

public class IterableConfig {
    public final IterableUrlHandler urlHandler;
    public final IterableInAppHandler inAppHandler;
    public final String[] allowedProtocols;

    private IterableConfig(Builder builder) {
        urlHandler = builder.urlHandler;
        inAppHandler = builder.inAppHandler;
        allowedProtocols = builder.allowedProtocols;
    }

    public static class Builder {
        private IterableUrlHandler urlHandler;
        private IterableInAppHandler inAppHandler;
        private String[] allowedProtocols = new String[0];

        public Builder setUrlHandler(IterableUrlHandler urlHandler) {
            this.urlHandler = urlHandler;
            return this;
        }

        public Builder setInAppHandler(IterableInAppHandler inAppHandler) {
            this.inAppHandler = inAppHandler;
            return this;
        }

        public Builder setAllowedProtocols(String[] allowedProtocols) {
            this.allowedProtocols = allowedProtocols;
            return this;
        }

        public IterableConfig build() {
            return new IterableConfig(this);
        }
    }
}
