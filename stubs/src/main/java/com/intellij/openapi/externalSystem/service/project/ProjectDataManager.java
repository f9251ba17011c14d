// Stand-in for the IntelliJ Platform's ProjectDataManager: keeps imported project data and hands it to data services.
package com.intellij.openapi.externalSystem.service.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.externalSystem.ExternalSystemModulePropertyManager;
import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.Key;
import com.intellij.openapi.externalSystem.model.ProjectKeys;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.service.project.manage.AbstractProjectDataService;
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ProjectDataManager {
    public static final ExtensionPointName<AbstractProjectDataService<?, ?>> DATA_SERVICE_EP =
            ExtensionPointName.create("com.intellij.externalProjectDataService");

    private static final ProjectDataManager INSTANCE = new ProjectDataManager();

    private final Map<Project, List<DataNode<?>>> imported = new WeakHashMap<>();

    public static @NotNull ProjectDataManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void importData(@NotNull DataNode<?> node, @NotNull Project project) {
        synchronized (imported) {
            imported.computeIfAbsent(project, p -> new ArrayList<>()).add(node);
        }
        ProjectData projectData = node.getData() instanceof ProjectData ? (ProjectData) node.getData() : null;
        IdeModifiableModelsProvider models = new Models(project);
        if (ApplicationManager.getApplication() == null) return;
        for (AbstractProjectDataService service : DATA_SERVICE_EP.getExtensionList()) {
            List<DataNode<?>> matching = new ArrayList<>();
            collect(node, service.getTargetDataKey(), matching);
            service.importData((List) matching, projectData, project, models);
            service.onSuccessImport((List) matching, projectData, project, models);
        }
    }

    private static void collect(DataNode<?> node, Key<?> key, List<DataNode<?>> into) {
        if (node.getKey().equals(key)) into.add(node);
        for (DataNode<?> child : node.getChildren()) collect(child, key, into);
    }

    /** The imported module node of a build system that a module is linked to, if an import brought one. */
    public @Nullable DataNode<ModuleData> findModuleData(@NotNull Module module, @NotNull ProjectSystemId systemId) {
        String path = ExternalSystemModulePropertyManager.getInstance(module).getLinkedProjectPath();
        List<DataNode<?>> nodes;
        synchronized (imported) {
            nodes = new ArrayList<>(imported.getOrDefault(module.getProject(), List.of()));
        }
        for (DataNode<?> node : nodes) {
            for (DataNode<ModuleData> moduleNode : ExternalSystemApiUtil.findAll(node, ProjectKeys.MODULE)) {
                ModuleData data = moduleNode.getData();
                if (data.getOwner().equals(systemId) && data.getLinkedExternalProjectPath().equals(path)) return moduleNode;
            }
        }
        return null;
    }

    private static final class Models implements IdeModifiableModelsProvider {
        private final Project project;

        Models(Project project) {
            this.project = project;
        }

        @Override
        public Module @NotNull [] getModules() {
            return ModuleManager.getInstance(project).getModules();
        }

        @Override
        public @Nullable Module findIdeModule(@NotNull ModuleData module) {
            for (Module candidate : getModules()) {
                if (module.getLinkedExternalProjectPath().equals(
                        ExternalSystemModulePropertyManager.getInstance(candidate).getLinkedProjectPath())) return candidate;
            }
            return ModuleManager.getInstance(project).findModuleByName(module.getExternalName());
        }
    }
}
