// Stand-in for the IntelliJ Kubernetes plug-in's project settings: the selected context and its kubeconfig.
package com.intellij.kubernetes.config;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class KubernetesProjectSettings {
    private volatile String contextName;
    private volatile String kubeConfigUrl;

    public static @NotNull KubernetesProjectSettings getInstance(@NotNull Project project) {
        return project.getService(KubernetesProjectSettings.class);
    }

    public @Nullable String getContextName() {
        return contextName;
    }

    public void setContextName(@Nullable String contextName) {
        this.contextName = contextName;
    }

    public @Nullable String getKubeConfigUrl() {
        return kubeConfigUrl;
    }

    public void setKubeConfigUrl(@Nullable String kubeConfigUrl) {
        this.kubeConfigUrl = kubeConfigUrl;
    }
}
