/*
 * Turns a classpath resource name into a NIO Path. A plain file gets a default file-system path; a
 * resource inside an archive gets a path in the file system for its URI scheme. Any failure is
 * logged and gives null.
 */
package com.telsaria.ampjpb.util;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResourcePathResolverBase {
    private static Log log = LogFactory.getLog(ResourcePathResolverBase.class);

    public static Path resolveResourcePath(String resourceName) {
        try {
            ClassLoader loader = ResourcePathResolverBase.class.getClassLoader();
            // Only the first matching resource from the class loader is used.
            URL resourceUrl = loader.getResources(resourceName).nextElement();
            if (resourceUrl == null) {
                return null;
            }
            URI resourceUri = resourceUrl.toURI();
            if ("file".equalsIgnoreCase(resourceUri.getScheme())) {
                return Paths.get(resourceUri);
            }
            FileSystem fs = getFileSystem(resourceUri);
            if (fs == null) {
                return null;
            }

            // Inside an archive the resource name is resolved against the archive's own file
            // system, so appdata maps to the appdata entry at its root.
            return fs.getPath(resourceName);

        } catch (Exception x) {
            log.error("Can't resolve resource path", x);
        }
        return null;
    }

    private static FileSystem getFileSystem(URI uri) {
        try {
            // An open file system for the URI is reused; a new one is opened only when none
            // exists, and it is left open for later calls.
            return FileSystems.getFileSystem(uri);
        } catch (FileSystemNotFoundException ex) {
            try {
                return FileSystems.newFileSystem(uri, new HashMap<String, Object>());
            } catch (IOException io) {
                log.warn("Can't get file system", io);
                return null;
            }
        }
    }

    public static Path resolveAppDataPath() {
        return resolveResourcePath("appdata");
    }

}
