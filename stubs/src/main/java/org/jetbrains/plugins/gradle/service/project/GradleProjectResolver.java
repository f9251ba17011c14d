// Stand-in for the IntelliJ Gradle plug-in's GradleProjectResolver: the project data a Gradle import brings back, read
// from the build scripts (no Gradle process runs): the project, a module for each Gradle project with its main/test
// source-set modules and test task, and what the registered projectResolve extensions add to each module from its
// dependencies.
package org.jetbrains.plugins.gradle.service.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.ProjectKeys;
import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.model.project.TestData;
import org.gradle.tooling.model.ExternalDependency;
import org.gradle.tooling.model.GradleModuleVersion;
import org.gradle.tooling.model.GradleProject;
import org.gradle.tooling.model.GradleScript;
import org.gradle.tooling.model.idea.IdeaModule;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.project.MavenModels;
import org.jetbrains.plugins.gradle.model.data.GradleSourceSetData;
import org.jetbrains.plugins.gradle.util.GradleConstants;
import org.jetbrains.plugins.gradle.util.GradleDependencies;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GradleProjectResolver {
    /** Plugins that give a project the java plugin's source sets. */
    private static final Set<String> JVM_PLUGINS = Set.of("java", "java-library", "application", "groovy", "war",
            "org.jetbrains.kotlin.jvm", "kotlin", "scala");
    /**
     * Only these two source sets are ever made, and only by plugin id or folder, unlike a real
     * Gradle import, which makes a module for every source set the build declares (testFixtures,
     * integrationTest and the like).
     */
    private static final List<String> SOURCE_SETS = List.of("main", "test");

    private GradleProjectResolver() {
    }

    /** Whether the folder holds a Gradle build (a build or settings script). */
    public static boolean isGradleBuild(@NotNull File dir) {
        for (String name : List.of("build.gradle", "build.gradle.kts", "settings.gradle", "settings.gradle.kts")) {
            if (new File(dir, name).isFile()) return true;
        }
        return false;
    }

    /**
     * The data of the Gradle build in the folder, null when it holds none. Without the models, the structure only
     * (what modules to make); with them, each module node also gets what the projectResolve extensions add.
     */
    public static @Nullable DataNode<ProjectData> resolveProjectInfo(@NotNull File rootDir, boolean withModels) {
        if (!withModels) return resolve(rootDir, false);
        // the extensions are shared: one chain at a time
        synchronized (GradleProjectResolver.class) {
            return resolve(rootDir, true);
        }
    }

    private static @Nullable DataNode<ProjectData> resolve(@NotNull File rootDir, boolean withModels) {
        if (!isGradleBuild(rootDir)) return null;
        String rootName = GradleDependencies.rootProjectName(rootDir);
        DataNode<ProjectData> projectNode = new DataNode<>(ProjectKeys.PROJECT,
                new ProjectData(GradleConstants.SYSTEM_ID, rootName, path(rootDir)), null);
        GradleProjectResolverExtension chain = withModels ? chain() : null;
        for (Map.Entry<String, File> gradleProject : GradleDependencies.projects(rootDir).entrySet()) {
            String gradlePath = gradleProject.getKey();
            File dir = gradleProject.getValue();
            boolean root = ":".equals(gradlePath);
            String externalName = root ? rootName : gradlePath.substring(gradlePath.lastIndexOf(':') + 1);
            ModuleData moduleData = new ModuleData(gradlePath, GradleConstants.SYSTEM_ID, externalName, path(dir));
            moduleData.setInternalName(root ? rootName : rootName + gradlePath.replace(':', '.'));
            DataNode<ModuleData> moduleNode = projectNode.createChild(ProjectKeys.MODULE, moduleData);
            Set<String> plugins = GradleDependencies.plugins(dir);
            boolean jvm = plugins.stream().anyMatch(JVM_PLUGINS::contains);
            for (String sourceSet : SOURCE_SETS) {
                if (!jvm && !new File(dir, "src/" + sourceSet).isDirectory()) continue;
                GradleSourceSetData data = new GradleSourceSetData((root ? "" : gradlePath) + ":" + sourceSet,
                        GradleConstants.SYSTEM_ID, externalName + ":" + sourceSet, path(dir));
                data.setInternalName(moduleData.getInternalName() + "." + sourceSet);
                moduleNode.createChild(GradleSourceSetData.KEY, data);
                if ("test".equals(sourceSet)) {
                    // the java plugin's test task runs the test source set's classes
                    Set<String> folders = new java.util.LinkedHashSet<>();
                    // These three folders are listed whether they exist or not, unlike the Gradle
                    // plug-in, which takes the test source set's folders from the imported model.
                    for (String language : List.of("java", "kotlin", "groovy")) folders.add(path(new File(dir, "src/test/" + language)));
                    moduleNode.createChild(ProjectKeys.TEST, new TestData(GradleConstants.SYSTEM_ID, "test", folders));
                }
            }
            if (chain != null) chain.populateModuleExtraModels(new Module(externalName, dir), moduleNode);
        }
        return projectNode;
    }

    private static String path(File dir) {
        return dir.getAbsolutePath().replace('\\', '/');
    }

    /** The registered extensions, each handing on to the next, the last to the host's own (which adds nothing more). */
    private static GradleProjectResolverExtension chain() {
        ProjectResolverContext context = new ProjectResolverContext() {
            /** The plug-ins' model builders run inside Gradle; no Gradle process runs here, so no model comes back. */
            @Override
            public <T> @Nullable T getExtraProject(@Nullable IdeaModule module, @NotNull Class<T> modelClazz) {
                return null;
            }
        };
        GradleProjectResolverExtension next = new AbstractProjectResolverExtension() {
        };
        next.setProjectResolverContext(context);
        List<GradleProjectResolverExtension> extensions = ApplicationManager.getApplication() == null
                ? List.of() : new ArrayList<>(GradleProjectResolverExtension.EP_NAME.getExtensionList());
        for (int i = extensions.size() - 1; i >= 0; i--) {
            GradleProjectResolverExtension extension = extensions.get(i);
            extension.setProjectResolverContext(context);
            extension.setNext(next);
            next = extension;
        }
        return next;
    }

    /** A Gradle project as the tooling model gives it: its name, build script and resolved external dependencies. */
    private static final class Module implements IdeaModule, GradleProject, GradleScript {
        private final String name;
        private final File dir;

        Module(String name, File dir) {
            this.name = name;
            this.dir = dir;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public GradleProject getGradleProject() {
            return this;
        }

        @Override
        public GradleScript getBuildScript() {
            return this;
        }

        @Override
        public @Nullable File getSourceFile() {
            for (String script : List.of("build.gradle", "build.gradle.kts")) {
                File file = new File(dir, script);
                if (file.isFile()) return file;
            }
            return null;
        }

        /** The artifacts whose jars are in the local repository: what Gradle would have resolved. */
        @Override
        public List<?> getDependencies() {
            List<ExternalDependency> result = new ArrayList<>();
            for (MavenModels.Dependency d : GradleDependencies.resolve(dir)) {
                File jar = d.file();
                if (jar == null || !jar.isFile()) continue;
                GradleModuleVersion version = new GradleModuleVersion() {
                    @Override
                    public String getGroup() {
                        return d.groupId;
                    }

                    @Override
                    public String getName() {
                        return d.artifactId;
                    }

                    @Override
                    public String getVersion() {
                        return d.version;
                    }
                };
                result.add(() -> version);
            }
            return result;
        }
    }
}
