/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.Principal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * /situate-properties: the user-configurable settings, read from situate.properties on the class
 * path each time they are listed; the comment line above a setting is its description.
 */
class SituatePropertiesType extends ObjectType {

    SituatePropertiesType(SituateServer server) {
        super(server);
    }

    @Override
    protected List<Entry> entries(Principal principal, DirName target) throws DirectoryException {
        List<Entry> entries = new ArrayList<Entry>();
        InputStream stream = SituatePropertiesType.class.getResourceAsStream("/situate.properties");
        if (stream == null) {
            return entries;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String description = null;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (line.startsWith("#")) {
                    description = line.substring(1).trim();
                } else if (line.contains("=")) {
                    String name = line.substring(0, line.indexOf('=')).trim();
                    Attributes attrs = new Attributes();
                    attrs.setAttribute("name", name);
                    attrs.setAttribute("value", line.substring(line.indexOf('=') + 1).trim());
                    attrs.setAttribute("description", description);
                    entries.add(new Entry(DirName.create("situate-properties", "name", name), attrs, null));
                    description = null;
                }
            }
        } catch (IOException ex) {
            throw new DirectoryException("Unable to read situate.properties: " + ex.getMessage());
        }
        return entries;
    }
}
