// Stand-in for the IntelliJ Platform's MavenProject: a pom.xml read from disk (with the JDK's XML parser), its parents'
// and imported BOMs (locally or from the local repository), and its dependencies resolved from the local repository.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenId;
import org.jetbrains.idea.maven.model.MavenPlugin;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MavenProject {
    private final VirtualFile file;
    private String name;
    private MavenId mavenId = new MavenId(null, null, null);
    private String packaging = "jar";
    private final Properties properties = new Properties();
    private final List<MavenArtifact> dependencies = new ArrayList<>();
    private final List<MavenPlugin> plugins = new ArrayList<>();
    private final List<MavenPlugin> declaredPlugins = new ArrayList<>();
    private final List<String> modulePaths = new ArrayList<>();
    private List<MavenModels.Dependency> resolved = List.of();

    public MavenProject(@NotNull VirtualFile file) {
        this.file = file;
        // The pom is read from disk as soon as the object is built, unlike the IDE, where a new
        // MavenProject starts empty and gets its state only from a Maven import.
        read();
    }

    /** Reads the pom again from disk; a pom that does not parse leaves the project empty. */
    synchronized void read() {
        name = null;
        properties.clear();
        dependencies.clear();
        plugins.clear();
        declaredPlugins.clear();
        modulePaths.clear();
        resolved = List.of();
        MavenModels.Model model = MavenModels.model(new File(file.getPath()));
        if (model == null) return;
        Element root = model.root;
        properties.putAll(model.properties);
        mavenId = new MavenId(model.groupId, model.artifactId, model.version);
        name = text(root, "name");
        String packagingText = text(root, "packaging");
        if (packagingText != null) packaging = packagingText;
        resolved = MavenModels.resolve(model.dependencies, model.managed);
        for (MavenModels.Dependency d : resolved) {
            dependencies.add(new MavenArtifact(d.groupId, d.artifactId, d.version, d.scope));
        }
        List<Element> chain = new ArrayList<>();
        chain.add(root);
        chain.addAll(model.parents);
        // Only the top-level build sections of the pom and its parents are read, so plugins
        // declared inside a profile never appear here, while Maven adds those of active profiles
        // to the effective model.
        declaredPlugins.addAll(readPlugins(child(root, "build"), chain));
        plugins.addAll(declaredPlugins);
        for (Element parent : model.parents) {
            for (MavenPlugin plugin : readPlugins(child(parent, "build"), chain)) {
                if (plugins.stream().noneMatch(p -> java.util.Objects.equals(p.getArtifactId(), plugin.getArtifactId()))) plugins.add(plugin);
            }
        }
        for (Element module : children(child(root, "modules"), "module")) modulePaths.add(module.getTextContent().trim());
    }

    /** The resolved dependencies (transitive ones too) as the effective model gives them. */
    public synchronized @NotNull List<MavenModels.Dependency> resolvedDependencies() {
        return resolved;
    }

    /** The plugins of a build section; a plugin without a version takes the one its pluginManagement gives. */
    private List<MavenPlugin> readPlugins(@Nullable Element build, List<Element> chain) {
        List<MavenPlugin> result = new ArrayList<>();
        for (Element plugin : children(child(build, "plugins"), "plugin")) {
            List<MavenPlugin.Execution> executions = new ArrayList<>();
            for (Element execution : children(child(plugin, "executions"), "execution")) {
                List<String> goals = new ArrayList<>();
                for (Element goal : children(child(execution, "goals"), "goal")) goals.add(goal.getTextContent().trim());
                executions.add(new MavenPlugin.Execution(text(execution, "id"), text(execution, "phase"), goals));
            }
            String groupId = text(plugin, "groupId");
            String artifactId = resolve(text(plugin, "artifactId"));
            String version = resolve(text(plugin, "version"));
            for (int i = 0; i < chain.size() && version == null; i++) {
                for (Element managed : children(child(child(child(chain.get(i), "build"), "pluginManagement"), "plugins"), "plugin")) {
                    if (version == null && java.util.Objects.equals(artifactId, resolve(text(managed, "artifactId")))) {
                        version = resolve(text(managed, "version"));
                    }
                }
            }
            // A plugin whose version neither it nor any pluginManagement in the chain gives keeps
            // a null version here, where Maven would take the default that its lifecycle bindings
            // name.
            result.add(new MavenPlugin(groupId == null ? "org.apache.maven.plugins" : resolve(groupId), artifactId, version, executions));
        }
        return result;
    }

    private @Nullable String resolve(@Nullable String value) {
        return MavenModels.interpolate(value, properties);
    }

    private static @Nullable Element child(@Nullable Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> children(@Nullable Element parent, @Nullable String name) {
        List<Element> result = new ArrayList<>();
        if (parent == null) return result;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element && (name == null || name.equals(element.getTagName()))) result.add(element);
        }
        return result;
    }

    private static @Nullable String text(@Nullable Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent().trim();
    }

    public @NotNull VirtualFile getFile() {
        return file;
    }

    public @NotNull String getPath() {
        return file.getPath();
    }

    public @NotNull String getDirectory() {
        VirtualFile parent = file.getParent();
        return parent == null ? new File(file.getPath()).getParent() : parent.getPath();
    }

    public @Nullable VirtualFile getDirectoryFile() {
        return file.getParent();
    }

    public synchronized @Nullable String getName() {
        return name;
    }

    public synchronized @NotNull String getDisplayName() {
        return name != null && !name.isBlank() ? name : String.valueOf(mavenId.getArtifactId());
    }

    public synchronized @NotNull MavenId getMavenId() {
        return mavenId;
    }

    public synchronized @NotNull String getPackaging() {
        return packaging;
    }

    public synchronized @NotNull Properties getProperties() {
        return properties;
    }

    public synchronized @NotNull List<MavenArtifact> getDependencies() {
        return List.copyOf(dependencies);
    }

    public synchronized @NotNull List<MavenPlugin> getPlugins() {
        return List.copyOf(plugins);
    }

    public synchronized @NotNull List<MavenPlugin> getDeclaredPlugins() {
        return List.copyOf(declaredPlugins);
    }

    /** Module folders named in the pom's modules section, relative to its folder. */
    public synchronized @NotNull List<String> getModulePaths() {
        return List.copyOf(modulePaths);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MavenProject other && other.file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return mavenId.getDisplayString();
    }
}
