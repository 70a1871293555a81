// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.upstream;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A data source reached over HTTP.
 */
public interface HttpDataSource extends DataSource {
    /**
     * Request headers sent with every request.
     */
    final class RequestProperties {
        private final Map<String, String> properties = new LinkedHashMap<>();

        public synchronized void set(String name, String value) {
            this.properties.put(name, value);
        }

        public synchronized Map<String, String> getSnapshot() {
            return Collections.unmodifiableMap(new LinkedHashMap<>(this.properties));
        }
    }
}
