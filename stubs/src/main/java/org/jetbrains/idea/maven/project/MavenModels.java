// Part of the Maven stand-in: the effective model of a pom (parent chain, properties, dependency management with
// imported BOMs) and its dependencies with their transitive ones (nearest wins), read from the local repository.
package org.jetbrains.idea.maven.project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MavenModels {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    private MavenModels() {
    }

    /** A dependency as a pom declares or manages it. */
    public static final class Dependency {
        public final String groupId;
        public final String artifactId;
        public final String version;
        public final String scope;
        public final String type;
        public final String classifier;
        public final boolean optional;
        /** group:artifact patterns ("*" matches any). */
        public final Set<String> exclusions;

        public Dependency(String groupId, String artifactId, String version, String scope, String type, String classifier,
                          boolean optional, Set<String> exclusions) {
            this.groupId = groupId;
            this.artifactId = artifactId;
            this.version = version;
            this.scope = scope;
            this.type = type == null ? "jar" : type;
            this.classifier = classifier;
            this.optional = optional;
            this.exclusions = exclusions;
        }

        String key() {
            return groupId + ":" + artifactId + ":" + type + (classifier == null ? "" : ":" + classifier);
        }

        Dependency with(String version, String scope, Set<String> exclusions) {
            return new Dependency(groupId, artifactId, version, scope, type, classifier, optional, exclusions);
        }

        /** The jar of this dependency in the local repository (whether it is there or not); null for a pom. */
        public @Nullable File file() {
            if ("pom".equals(type) || version == null) return null;
            String c = classifier != null ? classifier : "test-jar".equals(type) ? "tests" : null;
            // Every type other than pom gets the jar extension here. Maven's artifact handlers
            // take the extension from the type, for example a .war file for type war.
            return artifact(groupId, artifactId, version, c, "jar");
        }

        @Override
        public String toString() {
            return groupId + ":" + artifactId + ":" + version;
        }
    }

    /** The effective model of one pom. */
    public static final class Model {
        public String groupId;
        public String artifactId;
        public String version;
        public final Properties properties = new Properties();
        /** Managed dependencies by group:artifact:type[:classifier], imported BOMs included. */
        public final Map<String, Dependency> managed = new LinkedHashMap<>();
        /** The dependencies, the inherited ones first, versions and scopes filled in from the management. */
        public final List<Dependency> dependencies = new ArrayList<>();
        /** The pom's own root element and its parents' (nearest first). */
        public final List<Element> parents = new ArrayList<>();
        public Element root;
        /** The pom and its parents' poms: a change to one of them means reading the model again. */
        final List<File> files = new ArrayList<>();

        /** A value with its ${...} placeholders replaced from the model's properties. */
        public @Nullable String resolve(@Nullable String value) {
            return interpolate(value, properties);
        }
    }

    /** The local repository: -Dmaven.repo.local, else ~/.m2/repository. */
    public static Path repository() {
        // Only this system property and the default folder are consulted. Maven also takes a
        // localRepository set in settings.xml.
        String local = System.getProperty("maven.repo.local");
        return local != null ? Path.of(local) : Path.of(System.getProperty("user.home"), ".m2", "repository");
    }

    /** The artifact's file in the local repository, else in Gradle's download cache where a Gradle build put it there. */
    public static File artifact(String groupId, String artifactId, String version, @Nullable String classifier, String extension) {
        String fileName = artifactId + "-" + version + (classifier == null ? "" : "-" + classifier) + "." + extension;
        File inRepository = repository().resolve(groupId.replace('.', '/')).resolve(artifactId).resolve(version).resolve(fileName).toFile();
        if (inRepository.isFile()) return inRepository;
        // Maven itself never looks into Gradle's cache. This fallback finds only files that a
        // Gradle build has already downloaded.
        File[] hashes = Path.of(System.getProperty("user.home"), ".gradle", "caches", "modules-2", "files-2.1", groupId, artifactId, version)
                .toFile().listFiles();
        if (hashes != null) {
            for (File hash : hashes) {
                if (new File(hash, fileName).isFile()) return new File(hash, fileName);
            }
        }
        return inRepository;
    }

    /** The effective model of the pom file, or null when it cannot be read. Kept until the file changes. */
    public static @Nullable Model model(@NotNull File pom) {
        return model(pom, 0);
    }

    private static @Nullable Model model(File pom, int depth) {
        if (depth > 30 || !pom.isFile()) return null;
        String key = pom.getAbsolutePath();
        Object[] cached = CACHE.get(key);
        if (cached != null && stamp(((Model) cached[1]).files).equals(cached[0])) return (Model) cached[1];
        Model model = read(pom, depth);
        if (model != null) CACHE.put(key, new Object[]{stamp(model.files), model});
        return model;
    }

    private static String stamp(List<File> files) {
        StringBuilder stamp = new StringBuilder();
        for (File file : files) stamp.append(file.lastModified()).append(';');
        return stamp.toString();
    }

    private static @Nullable Model read(File pom, int depth) {
        Element root = parse(pom);
        if (root == null) return null;
        Model model = new Model();
        model.root = root;
        model.files.add(pom);
        // The chain from the farthest parent down to this pom.
        List<Element> chain = new ArrayList<>();
        chain.add(root);
        File current = pom;
        Element element = root;
        for (int i = 0; i < 30; i++) {
            Element parent = child(element, "parent");
            if (parent == null) break;
            File parentPom = parentPom(current, parent);
            Element parentRoot = parentPom == null ? null : parse(parentPom);
            if (parentRoot == null) break;
            chain.add(0, parentRoot);
            model.parents.add(parentRoot);
            model.files.add(parentPom);
            current = parentPom;
            element = parentRoot;
        }
        Element parent = child(root, "parent");
        model.groupId = text(root, "groupId") != null ? text(root, "groupId") : text(parent, "groupId");
        model.artifactId = text(root, "artifactId");
        model.version = text(root, "version") != null ? text(root, "version") : text(parent, "version");
        Properties properties = model.properties;
        // Poms' <profiles> sections are never read, so properties, management and dependencies
        // that Maven would take from an active profile (one marked activeByDefault, say) are
        // absent from this model.
        for (Element e : chain) {
            for (Element property : children(child(e, "properties"), null)) {
                properties.setProperty(property.getTagName(), property.getTextContent().trim());
            }
        }
        set(properties, "project.groupId", model.groupId);
        set(properties, "project.artifactId", model.artifactId);
        set(properties, "project.version", model.version);
        set(properties, "pom.version", model.version);
        set(properties, "project.parent.groupId", text(parent, "groupId"));
        set(properties, "project.parent.version", text(parent, "version"));
        set(properties, "project.basedir", pom.getAbsoluteFile().getParent());
        set(properties, "basedir", pom.getAbsoluteFile().getParent());
        model.groupId = model.resolve(model.groupId);
        model.artifactId = model.resolve(model.artifactId);
        model.version = model.resolve(model.version);

        // Inherited management first; a pom's own entries replace its parents'.
        Map<String, Dependency> declared = new LinkedHashMap<>();
        List<Dependency> imports = new ArrayList<>();
        for (Element e : chain) {
            for (Element d : children(child(child(e, "dependencyManagement"), "dependencies"), "dependency")) {
                Dependency dependency = dependency(d, properties);
                if ("import".equals(dependency.scope) && "pom".equals(dependency.type)) {
                    imports.removeIf(x -> x.key().equals(dependency.key()));
                    imports.add(dependency);
                } else {
                    declared.put(dependency.key(), dependency);
                }
            }
        }
        model.managed.putAll(declared);
        // An imported BOM adds what is not managed yet; the first import wins.
        for (Dependency bom : imports) {
            if (bom.version == null) continue;
            Model imported = model(artifact(bom.groupId, bom.artifactId, bom.version, null, "pom"), depth + 1);
            if (imported == null) continue;
            imported.managed.forEach(model.managed::putIfAbsent);
        }
        Map<String, Dependency> dependencies = new LinkedHashMap<>();
        for (Element e : chain) {
            for (Element d : children(child(e, "dependencies"), "dependency")) {
                Dependency dependency = dependency(d, properties);
                Dependency managed = model.managed.get(dependency.key());
                if (managed != null) {
                    dependency = dependency.with(dependency.version != null ? dependency.version : managed.version,
                            dependency.scope != null ? dependency.scope : managed.scope,
                            dependency.exclusions.isEmpty() ? managed.exclusions : dependency.exclusions);
                }
                dependencies.remove(dependency.key());
                dependencies.put(dependency.key(), dependency);
            }
        }
        model.dependencies.addAll(dependencies.values());
        return model;
    }

    private static File parentPom(File pom, Element parent) {
        String groupId = text(parent, "groupId"), artifactId = text(parent, "artifactId"), version = text(parent, "version");
        Element relativeElement = child(parent, "relativePath");
        String relative = relativeElement == null ? "../pom.xml" : relativeElement.getTextContent().trim();
        if (!relative.isEmpty()) {
            File local = new File(pom.getAbsoluteFile().getParentFile(), relative);
            if (local.isDirectory()) local = new File(local, "pom.xml");
            Element localRoot = local.isFile() ? parse(local) : null;
            // Only the artifactId of the pom at relativePath is compared. Maven also checks
            // groupId and version before taking a local parent, and otherwise goes to the
            // repository.
            if (localRoot != null && String.valueOf(artifactId).equals(text(localRoot, "artifactId"))) return local;
        }
        if (groupId == null || artifactId == null || version == null) return null;
        File inRepository = artifact(groupId, artifactId, version, null, "pom");
        return inRepository.isFile() ? inRepository : null;
    }

    private static Dependency dependency(Element d, Properties properties) {
        Set<String> exclusions = new LinkedHashSet<>();
        for (Element exclusion : children(child(d, "exclusions"), "exclusion")) {
            exclusions.add(interpolate(text(exclusion, "groupId"), properties) + ":" + interpolate(text(exclusion, "artifactId"), properties));
        }
        return new Dependency(interpolate(text(d, "groupId"), properties), interpolate(text(d, "artifactId"), properties),
                interpolate(text(d, "version"), properties), interpolate(text(d, "scope"), properties),
                interpolate(text(d, "type"), properties), interpolate(text(d, "classifier"), properties),
                "true".equals(interpolate(text(d, "optional"), properties)), exclusions);
    }

    /**
     * The dependencies with their transitive ones, as Maven mediates them: nearest first wins, the root's management
     * gives the versions of transitive ones, optional and test/provided ones of a dependency are not followed,
     * exclusions hold down the path. A dependency whose pom is not in the local repository brings no others.
     */
    public static @NotNull List<Dependency> resolve(@NotNull List<Dependency> direct, @NotNull Map<String, Dependency> managed) {
        Map<String, Dependency> chosen = new LinkedHashMap<>();
        Deque<Dependency> queue = new ArrayDeque<>();
        for (Dependency d : direct) {
            if (d.groupId == null || d.artifactId == null) continue;
            queue.add(d.scope == null ? d.with(d.version, "compile", d.exclusions) : d);
        }
        Set<String> direct1 = new HashSet<>();
        for (Dependency d : queue) direct1.add(d.key());
        while (!queue.isEmpty()) {
            Dependency node = queue.poll();
            Dependency known = chosen.get(node.key());
            if (known != null) {
                // The nearest one's version stays; a farther path with a wider scope widens it (not a direct one's).
                if (!direct1.contains(node.key()) && rank(node.scope) > rank(known.scope)) {
                    Dependency widened = known.with(known.version, node.scope, known.exclusions);
                    chosen.put(node.key(), widened);
                    queue.addAll(children(widened));
                }
                continue;
            }
            if (!direct1.contains(node.key())) {
                Dependency m = managed.get(node.key());
                if (m != null && m.version != null) node = node.with(m.version, node.scope, node.exclusions);
            }
            // A version is used as written. A range such as [1.0,2.0) therefore names a repository
            // folder that does not exist, and the artifact is not found, where Maven would pick a
            // version inside the range.
            if (node.version == null) continue;
            chosen.put(node.key(), node);
            queue.addAll(children(node));
        }
        return new ArrayList<>(chosen.values());
    }

    private static int rank(String scope) {
        return switch (scope) {
            case "compile" -> 4;
            case "runtime" -> 3;
            case "provided" -> 2;
            case "test" -> 1;
            default -> 0;
        };
    }

    /** The dependencies a resolved one brings, with the scope they take through it. */
    private static List<Dependency> children(Dependency node) {
        List<Dependency> result = new ArrayList<>();
        if ("system".equals(node.scope)) return result;
        Model model = model(artifact(node.groupId, node.artifactId, node.version, null, "pom"), 1);
        if (model == null) return result;
        for (Dependency child : model.dependencies) {
            String scope = child.scope == null ? "compile" : child.scope;
            if (child.optional || !(scope.equals("compile") || scope.equals("runtime"))) continue;
            if (excluded(node.exclusions, child)) continue;
            String inherited = node.scope.equals("compile") ? scope : node.scope;
            Set<String> exclusions = new LinkedHashSet<>(node.exclusions);
            exclusions.addAll(child.exclusions);
            result.add(child.with(child.version, inherited, exclusions));
        }
        return result;
    }

    private static boolean excluded(Set<String> exclusions, Dependency d) {
        for (String pattern : exclusions) {
            String[] parts = pattern.split(":", 2);
            if ((parts[0].equals("*") || parts[0].equals(d.groupId)) && (parts.length < 2 || parts[1].equals("*") || parts[1].equals(d.artifactId))) {
                return true;
            }
        }
        return false;
    }

    private static void set(Properties properties, String name, @Nullable String value) {
        if (value != null) properties.setProperty(name, value);
    }

    /** The text with its ${...} placeholders replaced from the properties (others left as they are). */
    public static @NotNull String interpolateAll(@NotNull String value, @NotNull Properties properties) {
        return interpolate(value, properties);
    }

    static @Nullable String interpolate(@Nullable String value, Properties properties) {
        if (value == null) return null;
        for (int depth = 0; depth < 10 && value.contains("${"); depth++) {
            Matcher matcher = PLACEHOLDER.matcher(value);
            StringBuilder out = new StringBuilder();
            while (matcher.find()) {
                String name = matcher.group(1);
                String replacement = properties.getProperty(name);
                if (replacement == null && name.startsWith("env.")) replacement = System.getenv(name.substring(4));
                if (replacement == null) replacement = System.getProperty(name);
                matcher.appendReplacement(out, Matcher.quoteReplacement(replacement == null ? matcher.group() : replacement));
            }
            matcher.appendTail(out);
            if (out.toString().equals(value)) break;
            value = out.toString();
        }
        return value;
    }

    static @Nullable Element parse(File pom) {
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

    static @Nullable Element child(@Nullable Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    static List<Element> children(@Nullable Element parent, @Nullable String name) {
        List<Element> result = new ArrayList<>();
        if (parent == null) return result;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element && (name == null || name.equals(element.getTagName()))) result.add(element);
        }
        return result;
    }

    static @Nullable String text(@Nullable Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent().trim();
    }
}
