// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.upstream;

/**
 * Makes HTTP data sources with a user agent and default request headers, which it keeps.
 */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final HttpDataSource.RequestProperties defaultRequestProperties = new HttpDataSource.RequestProperties();

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public HttpDataSource.RequestProperties getDefaultRequestProperties() {
        return this.defaultRequestProperties;
    }
}
