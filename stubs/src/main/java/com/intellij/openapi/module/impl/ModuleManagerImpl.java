// Stand-in for the IntelliJ Platform's module manager: a project opened from a folder has one module, the folder; a
// folder with a Gradle build gets the modules the IDE's Gradle import makes (one a Gradle project, one a source set).
package com.intellij.openapi.module.impl;

import com.intellij.openapi.externalSystem.ExternalSystemModulePropertyManager;
import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.ProjectKeys;
import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.ModuleListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.gradle.model.data.GradleSourceSetData;
import org.jetbrains.plugins.gradle.service.project.GradleProjectResolver;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleManagerImpl extends ModuleManager {
    private final Project project;
    private List<Module> modules;

    public ModuleManagerImpl(@NotNull Project project) {
        this.project = project;
    }

    private synchronized List<Module> modules() {
        if (modules == null) {
            modules = new ArrayList<>();
            String basePath = project.getBasePath();
            if (basePath != null && !project.isDisposed()) {
                // Modules come from running the Gradle resolver on the base folder at first use,
                // where the platform loads them from the project's stored model.
                DataNode<ProjectData> gradle = GradleProjectResolver.resolveProjectInfo(Path.of(basePath).toFile(), false);
                if (gradle != null) {
                    for (ModuleImpl module : gradleModules(gradle, Map.of()).values()) modules.add(register(module));
                } else {
                    modules.add(register(new ModuleImpl(project.getName(), project, Path.of(basePath))));
                }
            }
        }
        return modules;
    }

    private ModuleImpl register(ModuleImpl module) {
        Disposer.register(project, module);
        return module;
    }

    /**
     * As the IDE's import makes them from Gradle project data: a module for each Gradle project (its folder the
     * content root) and one for each of its source sets (src/NAME), linked to the project's folder; existing modules
     * of the same names are kept.
     */
    private Map<String, ModuleImpl> gradleModules(DataNode<ProjectData> data, Map<String, Module> existing) {
        Map<String, ModuleImpl> result = new LinkedHashMap<>();
        String rootPath = data.getData().getLinkedExternalProjectPath();
        for (DataNode<ModuleData> moduleNode : ExternalSystemApiUtil.findAll(data, ProjectKeys.MODULE)) {
            ModuleData moduleData = moduleNode.getData();
            Path dir = Path.of(moduleData.getLinkedExternalProjectPath());
            result.put(moduleData.getInternalName(), gradleModule(moduleData, dir, rootPath, null, existing));
            for (DataNode<GradleSourceSetData> setNode : ExternalSystemApiUtil.findAll(moduleNode, GradleSourceSetData.KEY)) {
                GradleSourceSetData set = setNode.getData();
                result.put(set.getInternalName(), gradleModule(set, dir.resolve("src").resolve(set.getSourceSetName()), rootPath, "sourceSet", existing));
            }
        }
        return result;
    }

    private ModuleImpl gradleModule(ModuleData data, Path contentRoot, String rootPath, @Nullable String type, Map<String, Module> existing) {
        Module kept = existing.get(data.getInternalName());
        ModuleImpl module = kept instanceof ModuleImpl ? (ModuleImpl) kept : new ModuleImpl(data.getInternalName(), project, contentRoot);
        ExternalSystemModulePropertyManager properties = ExternalSystemModulePropertyManager.getInstance(module);
        properties.setExternalSystemId(data.getOwner().getId());
        properties.setLinkedProjectPath(data.getLinkedExternalProjectPath());
        properties.setRootProjectPath(rootPath);
        properties.setExternalModuleType(type);
        return module;
    }

    /**
     * A new import of the Gradle build: modules for projects and source sets that came are made, those of ones that
     * went are disposed, and the project's module listeners hear of both.
     */
    public void importModules(@NotNull DataNode<ProjectData> data) {
        List<Module> added = new ArrayList<>(), removed = new ArrayList<>();
        synchronized (this) {
            List<Module> current = modules();
            // a project opened without a Gradle build keeps its one module
            if (current.stream().noneMatch(m -> data.getData().getOwner().getId().equals(
                    ExternalSystemModulePropertyManager.getInstance(m).getExternalSystemId()))) return;
            Map<String, Module> existing = new LinkedHashMap<>();
            for (Module module : current) existing.put(module.getName(), module);
            Map<String, ModuleImpl> imported = gradleModules(data, existing);
            for (Module module : current) if (!imported.containsKey(module.getName())) removed.add(module);
            for (ModuleImpl module : imported.values()) if (!existing.containsKey(module.getName())) added.add(register(module));
            if (added.isEmpty() && removed.isEmpty()) return;
            modules = new ArrayList<>(imported.values());
        }
        ModuleListener listener = project.getMessageBus().syncPublisher(ModuleListener.TOPIC);
        for (Module module : removed) {
            listener.beforeModuleRemoved(project, module);
            Disposer.dispose(module);
            listener.moduleRemoved(project, module);
        }
        if (!added.isEmpty()) listener.modulesAdded(project, added);
    }

    @Override
    public Module @NotNull [] getModules() {
        return modules().toArray(Module.EMPTY_ARRAY);
    }

    @Override
    public Module @NotNull [] getSortedModules() {
        // Modules come in the order they were made; the platform sorts them by their dependencies.
        return getModules();
    }

    @Override
    public @Nullable Module findModuleByName(@NotNull String name) {
        for (Module module : modules()) {
            if (module.getName().equals(name)) return module;
        }
        return null;
    }
}
