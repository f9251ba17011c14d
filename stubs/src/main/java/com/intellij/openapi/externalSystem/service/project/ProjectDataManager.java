// Stand-in for the IntelliJ Platform's ProjectDataManager: keeps imported project data, makes the modules it describes
// and hands it to the registered data services.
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
import com.intellij.openapi.projectRoots.impl.JavaAwareProjectJdkTableImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ProjectDataManager {
    public static final ExtensionPointName<AbstractProjectDataService<?, ?>> DATA_SERVICE_EP =
            ExtensionPointName.create("com.intellij.externalProjectDataService");

    private static final ProjectDataManager NO_APPLICATION = new ProjectDataManager();

    /** The last imported data of each external project (by its path), per IDE project. */
    private final Map<Project, Map<String, DataNode<?>>> imported = new WeakHashMap<>();

    /** The application's service (callers ask for it both ways). */
    public static @NotNull ProjectDataManager getInstance() {
        // With no application, one shared instance is given, whereas the IntelliJ Platform's
        // lookup always goes through the running application.
        return ApplicationManager.getApplication() == null ? NO_APPLICATION
                : ApplicationManager.getApplication().getService(ProjectDataManager.class);
    }

    /**
     * Keeps the data (in place of that of an earlier import of the same external project), makes the modules it
     * describes and hands each registered data service the nodes of its key: importData, then onSuccessImport.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void importData(@NotNull DataNode<?> node, @NotNull Project project) {
        ProjectData projectData = node.getData() instanceof ProjectData ? (ProjectData) node.getData() : null;
        synchronized (imported) {
            String key = projectData == null ? String.valueOf(System.identityHashCode(node)) : projectData.getLinkedExternalProjectPath();
            imported.computeIfAbsent(project, p -> new java.util.LinkedHashMap<>()).put(key, node);
        }
        if (projectData != null && ModuleManager.getInstance(project) instanceof com.intellij.openapi.module.impl.ModuleManagerImpl) {
            ((com.intellij.openapi.module.impl.ModuleManagerImpl) ModuleManager.getInstance(project)).importModules((DataNode<ProjectData>) node);
        }
        IdeModifiableModelsProvider models = new Models(project);
        // With no application, the data is still kept and its modules made, but no project JDK is
        // set and no data service is run.
        if (ApplicationManager.getApplication() == null) return;
        // as the IDE's import does: a project without a JDK gets the one found, the JDK the host runs on
        if (projectData != null && ProjectRootManager.getInstance(project).getProjectSdk() == null) {
            ProjectRootManager.getInstance(project).setProjectSdk(JavaAwareProjectJdkTableImpl.getInstanceEx().getInternalJdk());
        }
        for (AbstractProjectDataService service : DATA_SERVICE_EP.getExtensionList()) {
            List<DataNode<?>> matching = new ArrayList<>();
            collect(node, service.getTargetDataKey(), matching);
            // Each service gets importData and then onSuccessImport before the next service is
            // asked, and these models have no commit step, whereas the IntelliJ Platform runs
            // every service's importData and commits the models before any onSuccessImport.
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
            nodes = new ArrayList<>(imported.getOrDefault(module.getProject(), Map.of()).values());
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

        /** The module made for the data (of its internal name), else one linked to its external project. */
        @Override
        public @Nullable Module findIdeModule(@NotNull ModuleData module) {
            Module named = ModuleManager.getInstance(project).findModuleByName(module.getInternalName());
            if (named != null) return named;
            for (Module candidate : getModules()) {
                if (module.getLinkedExternalProjectPath().equals(
                        ExternalSystemModulePropertyManager.getInstance(candidate).getLinkedProjectPath())) return candidate;
            }
            return ModuleManager.getInstance(project).findModuleByName(module.getExternalName());
        }
    }
}
