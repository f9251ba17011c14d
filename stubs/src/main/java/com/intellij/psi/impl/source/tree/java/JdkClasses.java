// Part of the PSI stand-in: the JDK's own classes (java.*, javax.*), looked up by name on the running JDK.
package com.intellij.psi.impl.source.tree.java;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class JdkClasses {
    private static final Map<String, Optional<Class<?>>> CACHE = new ConcurrentHashMap<>();

    private JdkClasses() {
    }

    public static Class<?> find(String qualifiedName) {
        if (qualifiedName == null || !(qualifiedName.startsWith("java.") || qualifiedName.startsWith("javax."))) return null;
        return CACHE.computeIfAbsent(qualifiedName, name -> {
            String binary = name;
            while (true) {
                try {
                    return Optional.of(Class.forName(binary, false, ClassLoader.getPlatformClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    int dot = binary.lastIndexOf('.');
                    if (dot < 0) return Optional.empty();
                    binary = binary.substring(0, dot) + "$" + binary.substring(dot + 1);
                    if (binary.indexOf('.') < 0) return Optional.empty();
                }
            }
        }).orElse(null);
    }

    public static boolean exists(String qualifiedName) {
        return find(qualifiedName) != null;
    }
}
