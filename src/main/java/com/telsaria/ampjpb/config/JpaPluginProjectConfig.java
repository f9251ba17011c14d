/*
 * Project-level settings service whose persisted state is a separate ProjectState object rather
 * than the service itself. The storage path points one directory above the default location.
 * Callers reach the state either through getInstance followed by getState or through the static
 * getState shortcut.
 */
package com.telsaria.ampjpb.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
@State(
        name = "AmplicodeJpaPluginProjectSettings",
        storages = @Storage(value = "../amplicode.xml")
)
public final class JpaPluginProjectConfig implements PersistentStateComponent<ProjectState> {

    /**
     * A single final ProjectState is kept for the life of the service. loadState fills this object
     * in place, so references returned earlier stay current.
     */
    private final ProjectState state = new ProjectState();

    public static JpaPluginProjectConfig getInstance(@NotNull Project project) {
        return project.getService(JpaPluginProjectConfig.class);
    }

    /**
     * Shortcut that resolves the project service and returns its state in one call.
     */
    public static ProjectState getState(@NotNull Project project) {
        return getInstance(project).getState();
    }

    @NotNull
    @Override
    public ProjectState getState() {
        return state;
    }

    @Override
    public void loadState(@NotNull ProjectState state) {
        XmlSerializerUtil.copyBean(state, this.state);
    }
}
