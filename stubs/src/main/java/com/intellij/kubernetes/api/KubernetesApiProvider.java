// Stand-in for the IntelliJ Kubernetes plug-in's KubernetesApiProvider: contexts read (with snakeyaml) from the kubeconfig files.
package com.intellij.kubernetes.api;

import com.intellij.kubernetes.config.KubernetesProjectSettings;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Service(Service.Level.PROJECT)
public final class KubernetesApiProvider {
    public static @NotNull KubernetesApiProvider getInstance(@NotNull Project project) {
        return project.getService(KubernetesApiProvider.class);
    }

    /** The kubeconfig files: those $KUBECONFIG lists, else ~/.kube/config. */
    private static List<File> kubeConfigFiles() {
        List<File> files = new ArrayList<>();
        String env = System.getenv("KUBECONFIG");
        if (env != null && !env.isBlank()) {
            for (String path : env.split(File.pathSeparator)) if (!path.isBlank()) files.add(new File(path));
        } else {
            files.add(new File(System.getProperty("user.home"), ".kube/config"));
        }
        return files;
    }

    public @NotNull List<Context> getExistingContexts() {
        List<Context> contexts = new ArrayList<>();
        for (File file : kubeConfigFiles()) {
            if (!file.isFile()) continue;
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
                if (!(loaded instanceof Map<?, ?> config) || !(config.get("contexts") instanceof List<?> list)) continue;
                for (Object item : list) {
                    if (!(item instanceof Map<?, ?> entry) || entry.get("name") == null) continue;
                    Object namespace = entry.get("context") instanceof Map<?, ?> c ? c.get("namespace") : null;
                    contexts.add(new Context(entry.get("name").toString(), file.toURI().toString(),
                            namespace == null ? null : namespace.toString()));
                }
            } catch (Exception ignored) {
                // a kubeconfig that does not read gives no contexts
            }
        }
        return contexts;
    }

    /** The existing context the settings select, or null. */
    public @Nullable Context getContext(@NotNull KubernetesProjectSettings settings) {
        String name = settings.getContextName();
        if (name == null) return null;
        for (Context context : getExistingContexts()) {
            if (context.getName().equals(name)
                    && (settings.getKubeConfigUrl() == null || Objects.equals(settings.getKubeConfigUrl(), context.getKubeConfigUrl()))) {
                return context;
            }
        }
        return null;
    }

    public void setContext(@NotNull KubernetesProjectSettings settings, @Nullable Context context) {
        settings.setContextName(context == null ? null : context.getName());
        settings.setKubeConfigUrl(context == null ? null : context.getKubeConfigUrl());
    }
}
