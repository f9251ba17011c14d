// Stand-in for the IntelliJ Kubernetes plug-in's Context: one context of a kubeconfig file.
package com.intellij.kubernetes.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class Context {
    private final String name;
    private final String kubeConfigUrl;
    private final String namespace;

    public Context(@NotNull String name, @NotNull String kubeConfigUrl, @Nullable String namespace) {
        this.name = name;
        this.kubeConfigUrl = kubeConfigUrl;
        this.namespace = namespace;
    }

    public @NotNull String getName() {
        return name;
    }

    /** The kubeconfig file as a file: URL. */
    public @NotNull String getKubeConfigUrl() {
        return kubeConfigUrl;
    }

    public @NotNull String getOriginalNamespaceOrDefault() {
        return namespace == null || namespace.isEmpty() ? "default" : namespace;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Context c && c.name.equals(name) && c.kubeConfigUrl.equals(kubeConfigUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, kubeConfigUrl);
    }

    @Override
    public String toString() {
        return name;
    }
}
