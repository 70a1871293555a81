package com.media.opener;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the current title of an internet radio stream from its ICY metadata: asks for metadata,
 * skips the first block of audio bytes and takes StreamTitle from the metadata block after it.
 */
public class TitleFetcher {
    private final String url;
    private String title = "";

    public TitleFetcher(String url) {
        this.url = url;
    }

    /**
     * Connects once and reads the title; it is "" when the stream sends no metadata interval or no
     * StreamTitle.
     */
    public void fetch() throws IOException {
        this.title = "";
        HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Icy-MetaData", "1");
            String metaInt = connection.getHeaderField("icy-metaint");
            if (metaInt == null) {
                return;
            }
            int interval = Integer.parseInt(metaInt.trim());
            DataInputStream input = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
            try {
                // the metadata block follows the first "interval" bytes of audio
                input.readFully(new byte[interval]);
                int length = input.read();
                if (length < 0) {
                    throw new EOFException();
                }
                byte[] metadata = new byte[length * 16];
                input.readFully(metadata);
                String text = new String(metadata, "ISO-8859-1");
                int start = text.indexOf("StreamTitle='");
                if (start >= 0) {
                    start += "StreamTitle='".length();
                    int end = text.indexOf("';", start);
                    if (end >= 0) {
                        this.title = text.substring(start, end);
                    }
                }
            } finally {
                input.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    public String getTitle() {
        return this.title;
    }
}
