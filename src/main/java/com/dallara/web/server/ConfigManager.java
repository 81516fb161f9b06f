package com.dallara.web.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The server's settings, read from situate.properties on the class path.
 */
public class ConfigManager {

    private final Properties settings = new Properties();

    public ConfigManager() throws IOException {
        try (InputStream in = ConfigManager.class.getResourceAsStream("/situate.properties")) {
            // Without situate.properties on the class path the stream is null, and load throws
            // NullPointerException.
            settings.load(in);
        }
    }

    public int getPort() {
        // A missing port property reaches parseInt as null and throws NumberFormatException.
        return Integer.parseInt(settings.getProperty("port"));
    }

    public boolean isDebug() {
        return Boolean.parseBoolean(settings.getProperty("debug"));
    }

    /** The Situate domain that users sign in to. */
    public String getDomain() {
        return settings.getProperty("domain");
    }
}
