// Stand-in for the IntelliJ Platform's MavenProjectsManager: the project's pom.xml files (root, its modules, added ones), read from disk.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.JavaAwareProjectJdkTableImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.buildtool.MavenSyncSpec;
import org.jetbrains.idea.maven.model.MavenConstants;
import org.jetbrains.idea.maven.model.MavenExplicitProfiles;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Service(Service.Level.PROJECT)
public final class MavenProjectsManager {
    private final Project project;
    private final Set<String> managedPaths = new LinkedHashSet<>();
    private final Map<String, MavenProject> projects = new LinkedHashMap<>();
    /**
     * The profiles are only stored: no pom reading here looks at them, unlike the IDE, where they
     * choose which pom profiles apply.
     */
    private MavenExplicitProfiles explicitProfiles = new MavenExplicitProfiles(List.of(), List.of());
    private boolean read;

    public MavenProjectsManager(@NotNull Project project) {
        this.project = project;
    }

    public static @NotNull MavenProjectsManager getInstance(@NotNull Project project) {
        return project.getService(MavenProjectsManager.class);
    }

    public static @Nullable MavenProjectsManager getInstanceIfCreated(@NotNull Project project) {
        return project.getServiceIfCreated(MavenProjectsManager.class);
    }

    public @NotNull Project getProject() {
        return project;
    }

    /** True when the project has a pom.xml at its base or one was added. */
    public synchronized boolean isMavenizedProject() {
        return !getProjects().isEmpty();
    }

    public synchronized @NotNull List<MavenProject> getProjects() {
        if (!read) readAll();
        return new ArrayList<>(projects.values());
    }

    public synchronized @NotNull List<MavenProject> getRootProjects() {
        List<MavenProject> all = getProjects();
        Set<String> modules = new LinkedHashSet<>();
        for (MavenProject p : all) for (String m : p.getModulePaths()) modules.add(pomPath(new File(p.getDirectory(), m)));
        return all.stream().filter(p -> !modules.contains(p.getPath())).toList();
    }

    public synchronized @Nullable MavenProject findProject(@NotNull VirtualFile pom) {
        getProjects();
        return projects.get(pom.getPath());
    }

    /** The Maven project whose pom.xml lies in one of the module's content roots. */
    public synchronized @Nullable MavenProject findProject(@NotNull Module module) {
        getProjects();
        for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
            MavenProject found = projects.get(root.getPath() + "/" + MavenConstants.POM_XML);
            if (found != null) return found;
        }
        return null;
    }

    public synchronized @Nullable Module findModule(@NotNull MavenProject mavenProject) {
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            if (mavenProject.equals(findProject(module))) return module;
        }
        return null;
    }

    public synchronized @NotNull MavenExplicitProfiles getExplicitProfiles() {
        return explicitProfiles;
    }

    public synchronized void setExplicitProfiles(@NotNull MavenExplicitProfiles profiles) {
        explicitProfiles = profiles;
    }

    /** The local repository: -Dmaven.repo.local, else ~/.m2/repository. */
    public @NotNull Path getRepositoryPath() {
        String local = System.getProperty("maven.repo.local");
        // A localRepository set in settings.xml is not consulted here, unlike Maven and the IDE,
        // which use it before the default folder.
        return local != null ? Path.of(local) : Path.of(System.getProperty("user.home"), ".m2", "repository");
    }

    public void addManagedFilesOrUnignore(@NotNull List<VirtualFile> files) {
        synchronized (this) {
            // Paths are only added to the managed set, and there is no ignored list to take them
            // off, unlike the IDE.
            for (VirtualFile file : files) managedPaths.add(file.getPath());
        }
        updateAllMavenProjects(MavenSyncSpec.incremental("files added", true));
    }

    public synchronized @NotNull List<VirtualFile> getProjectsFiles() {
        return getProjects().stream().map(MavenProject::getFile).toList();
    }

    public void scheduleForceUpdateMavenProject(@NotNull MavenProject mavenProject) {
        MavenProject known;
        synchronized (this) {
            // The pom is read again at once on the calling thread, where the IDE schedules the
            // update in the background.
            getProjects();
            known = projects.get(mavenProject.getPath());
            if (known == null) {
                managedPaths.add(mavenProject.getPath());
                readAll();
                known = projects.get(mavenProject.getPath());
            } else {
                known.read();
            }
        }
        if (known != null) notifyImported(List.of(known));
    }

    /** Reads every pom again and tells MavenImportListener.TOPIC. */
    public void updateAllMavenProjects(@NotNull MavenSyncSpec spec) {
        List<MavenProject> all;
        synchronized (this) {
            // The spec is ignored, and every pom is read synchronously instead of through the
            // IDE's background sync.
            readAll();
            all = new ArrayList<>(projects.values());
        }
        notifyImported(all);
    }

    private void notifyImported(Collection<MavenProject> imported) {
        if (project.isDisposed()) return;
        // The list of new modules is always empty in this stub, while the IDE passes the modules
        // its import created.
        project.getMessageBus().syncPublisher(MavenImportListener.TOPIC).importFinished(imported, new ArrayList<>());
    }

    private void readAll() {
        read = true;
        Map<String, MavenProject> previous = new LinkedHashMap<>(projects);
        projects.clear();
        List<String> queue = new ArrayList<>();
        String base = project.getBasePath();
        if (base != null) queue.add(pomPath(new File(base)));
        queue.addAll(managedPaths);
        for (int i = 0; i < queue.size(); i++) {
            String path = queue.get(i);
            if (projects.containsKey(path)) continue;
            VirtualFile pom = LocalFileSystem.getInstance().findFileByPath(path);
            if (pom == null || pom.isDirectory()) continue;
            MavenProject mavenProject = previous.get(path);
            if (mavenProject == null) mavenProject = new MavenProject(pom);
            else mavenProject.read();
            projects.put(path, mavenProject);
            for (String module : mavenProject.getModulePaths()) queue.add(pomPath(new File(mavenProject.getDirectory(), module)));
        }
        // as the IDE's import does: a project without a JDK gets the one found, the JDK the host runs on
        if (!projects.isEmpty() && !project.isDisposed()) {
            ProjectRootManager roots = ProjectRootManager.getInstance(project);
            if (roots.getProjectSdk() == null) roots.setProjectSdk(JavaAwareProjectJdkTableImpl.getInstanceEx().getInternalJdk());
        }
    }

    private static String pomPath(File dirOrPom) {
        File pom = dirOrPom.getName().endsWith(".xml") ? dirOrPom : new File(dirOrPom, MavenConstants.POM_XML);
        return pom.toPath().normalize().toString().replace(File.separatorChar, '/');
    }
}
