// Part of the PSI stand-in: the project services of the PSI layer, from the service container when it declares
// them, else one instance per project kept in the project's user data.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class PsiServices {
    private static final Key<Map<Class<?>, Object>> SERVICES = Key.create("psi.stand-in.services");

    private PsiServices() {
    }

    public static <T> T get(Project project, Class<T> type, Function<Project, ? extends T> create) {
        T registered = project.getService(type);
        if (registered != null) return registered;
        Map<Class<?>, Object> map;
        synchronized (project) {
            map = project.getUserData(SERVICES);
            if (map == null) {
                map = new ConcurrentHashMap<>();
                project.putUserData(SERVICES, map);
            }
        }
        return type.cast(map.computeIfAbsent(type, t -> create.apply(project)));
    }
}
