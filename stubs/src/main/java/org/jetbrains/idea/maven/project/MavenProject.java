// Stand-in for the IntelliJ Platform's MavenProject: a pom.xml read from disk (with the JDK's XML parser) and its parent's.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenId;
import org.jetbrains.idea.maven.model.MavenPlugin;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MavenProject {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    private final VirtualFile file;
    private String name;
    private MavenId mavenId = new MavenId(null, null, null);
    private String packaging = "jar";
    private final Properties properties = new Properties();
    private final List<MavenArtifact> dependencies = new ArrayList<>();
    private final List<MavenPlugin> plugins = new ArrayList<>();
    private final List<MavenPlugin> declaredPlugins = new ArrayList<>();
    private final List<String> modulePaths = new ArrayList<>();

    public MavenProject(@NotNull VirtualFile file) {
        this.file = file;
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
        Element root = parse(new File(file.getPath()));
        if (root == null) return;
        Map<String, String> managed = new HashMap<>();
        List<MavenPlugin> inheritedPlugins = new ArrayList<>();
        String groupId = text(root, "groupId");
        String version = text(root, "version");
        Element parent = child(root, "parent");
        if (parent != null) {
            if (groupId == null) groupId = text(parent, "groupId");
            if (version == null) version = text(parent, "version");
            String relative = text(parent, "relativePath");
            File parentPom = new File(new File(file.getPath()).getParentFile(), relative == null ? "../pom.xml" : relative);
            if (parentPom.isDirectory()) parentPom = new File(parentPom, "pom.xml");
            Element parentRoot = parentPom.isFile() ? parse(parentPom) : null;
            if (parentRoot != null && String.valueOf(text(parent, "artifactId")).equals(text(parentRoot, "artifactId"))) {
                readProperties(parentRoot);
                readManaged(parentRoot, managed);
                inheritedPlugins.addAll(readPlugins(child(parentRoot, "build")));
            }
            properties.setProperty("project.parent.groupId", String.valueOf(text(parent, "groupId")));
            properties.setProperty("project.parent.version", String.valueOf(text(parent, "version")));
        }
        readProperties(root);
        String artifactId = text(root, "artifactId");
        if (groupId != null) properties.setProperty("project.groupId", groupId);
        if (artifactId != null) properties.setProperty("project.artifactId", artifactId);
        if (version != null) properties.setProperty("project.version", version);
        mavenId = new MavenId(resolve(groupId), resolve(artifactId), resolve(version));
        name = text(root, "name");
        String packagingText = text(root, "packaging");
        if (packagingText != null) packaging = packagingText;
        readManaged(root, managed);
        for (Element dependency : children(child(root, "dependencies"), "dependency")) {
            String g = resolve(text(dependency, "groupId"));
            String a = resolve(text(dependency, "artifactId"));
            String v = resolve(text(dependency, "version"));
            if (v == null) v = managed.get(g + ":" + a);
            dependencies.add(new MavenArtifact(g, a, v, resolve(text(dependency, "scope"))));
        }
        declaredPlugins.addAll(readPlugins(child(root, "build")));
        plugins.addAll(declaredPlugins);
        for (MavenPlugin plugin : inheritedPlugins) {
            if (plugins.stream().noneMatch(p -> java.util.Objects.equals(p.getArtifactId(), plugin.getArtifactId()))) plugins.add(plugin);
        }
        for (Element module : children(child(root, "modules"), "module")) modulePaths.add(module.getTextContent().trim());
    }

    private void readProperties(Element root) {
        for (Element property : children(child(root, "properties"), null)) {
            properties.setProperty(property.getTagName(), property.getTextContent().trim());
        }
    }

    private void readManaged(Element root, Map<String, String> managed) {
        Element management = child(root, "dependencyManagement");
        for (Element dependency : children(child(management, "dependencies"), "dependency")) {
            String v = resolve(text(dependency, "version"));
            if (v != null) managed.put(resolve(text(dependency, "groupId")) + ":" + resolve(text(dependency, "artifactId")), v);
        }
    }

    private List<MavenPlugin> readPlugins(@Nullable Element build) {
        List<MavenPlugin> result = new ArrayList<>();
        for (Element plugin : children(child(build, "plugins"), "plugin")) {
            List<MavenPlugin.Execution> executions = new ArrayList<>();
            for (Element execution : children(child(plugin, "executions"), "execution")) {
                List<String> goals = new ArrayList<>();
                for (Element goal : children(child(execution, "goals"), "goal")) goals.add(goal.getTextContent().trim());
                executions.add(new MavenPlugin.Execution(text(execution, "id"), text(execution, "phase"), goals));
            }
            String groupId = text(plugin, "groupId");
            result.add(new MavenPlugin(groupId == null ? "org.apache.maven.plugins" : resolve(groupId),
                    resolve(text(plugin, "artifactId")), resolve(text(plugin, "version")), executions));
        }
        return result;
    }

    private @Nullable String resolve(@Nullable String value) {
        if (value == null) return null;
        for (int depth = 0; depth < 10 && value.contains("${"); depth++) {
            Matcher matcher = PLACEHOLDER.matcher(value);
            StringBuilder out = new StringBuilder();
            while (matcher.find()) {
                String replacement = properties.getProperty(matcher.group(1));
                matcher.appendReplacement(out, Matcher.quoteReplacement(replacement == null ? matcher.group() : replacement));
            }
            matcher.appendTail(out);
            if (out.toString().equals(value)) break;
            value = out.toString();
        }
        return value;
    }

    private static @Nullable Element parse(File pom) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(pom);
            return document.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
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
