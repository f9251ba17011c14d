// Part of the Gradle stand-in: what the IDE's Gradle import takes from Groovy build scripts (read with Groovy's own
// parser): the projects settings.gradle includes, the plugins, the declared dependencies with their configurations,
// versions managed by the Spring Boot BOM where the org.springframework.boot and io.spring.dependency-management
// plugins are applied (and by mavenBom imports and platform(...) dependencies), and their transitive dependencies from
// the local repository.
package org.jetbrains.plugins.gradle.util;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.BinaryExpression;
import org.codehaus.groovy.ast.expr.ClosureExpression;
import org.codehaus.groovy.ast.expr.ConstantExpression;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.GStringExpression;
import org.codehaus.groovy.ast.expr.MapEntryExpression;
import org.codehaus.groovy.ast.expr.MapExpression;
import org.codehaus.groovy.ast.expr.MethodCallExpression;
import org.codehaus.groovy.ast.expr.PropertyExpression;
import org.codehaus.groovy.ast.expr.TupleExpression;
import org.codehaus.groovy.ast.expr.VariableExpression;
import org.codehaus.groovy.ast.stmt.BlockStatement;
import org.codehaus.groovy.ast.stmt.ExpressionStatement;
import org.codehaus.groovy.ast.stmt.Statement;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.Phases;
import org.codehaus.groovy.control.SourceUnit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.project.MavenModels;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * IntelliJ's Gradle import gets its dependencies by running Gradle through the Tooling API, but
 * here the scripts are only parsed. Only top-level calls and assignments in the forms matched
 * below are seen, so dependencies that script logic, functions or other files add never show up.
 */
public final class GradleDependencies {
    /**
     * Gradle has no scopes, so its configurations are folded into Maven ones here; a configuration
     * absent from this map, such as annotationProcessor, adds no dependency.
     */
    private static final Map<String, String> SCOPES = Map.ofEntries(
            Map.entry("implementation", "compile"), Map.entry("api", "compile"), Map.entry("compile", "compile"),
            Map.entry("runtimeOnly", "runtime"), Map.entry("runtime", "runtime"), Map.entry("developmentOnly", "runtime"),
            Map.entry("compileOnly", "provided"), Map.entry("compileOnlyApi", "provided"),
            Map.entry("testImplementation", "test"), Map.entry("testRuntimeOnly", "test"), Map.entry("testCompileOnly", "test"),
            Map.entry("testCompile", "test"), Map.entry("testRuntime", "test"));

    private final Properties properties = new Properties();
    private final List<MavenModels.Dependency> declared = new ArrayList<>();
    /** project(':x') dependencies: Gradle path -> scope. */
    private final Map<String, String> projectDependencies = new LinkedHashMap<>();
    private final List<String[]> boms = new ArrayList<>();
    private final Set<String> plugins = new LinkedHashSet<>();
    private String bootVersion;

    private GradleDependencies() {
    }

    /** The resolved dependencies of the one Gradle project in the folder (its build.gradle); empty without one. */
    public static @NotNull List<MavenModels.Dependency> resolve(@NotNull File projectDir) {
        // Only the Groovy script is read, so a project that has just build.gradle.kts counts as
        // having no build here, though Gradle would build it.
        File script = new File(projectDir, "build.gradle");
        if (!script.isFile()) return List.of();
        GradleDependencies build = new GradleDependencies();
        build.read(projectDir, script);
        return build.resolved();
    }

    /** The projects the project's build.gradle depends on (project(':x')), by Gradle path, with their scopes. */
    public static @NotNull Map<String, String> projectDependencies(@NotNull File projectDir) {
        File script = new File(projectDir, "build.gradle");
        if (!script.isFile()) return Map.of();
        GradleDependencies build = new GradleDependencies();
        build.read(projectDir, script);
        return build.projectDependencies;
    }

    /** The plugins the project's build.gradle applies (plugins block and apply plugin:); empty without one. */
    public static @NotNull Set<String> plugins(@NotNull File projectDir) {
        File script = new File(projectDir, "build.gradle");
        if (!script.isFile()) return Set.of();
        GradleDependencies build = new GradleDependencies();
        build.read(projectDir, script);
        return build.plugins;
    }

    /**
     * The projects of the build in the folder, by Gradle path: the root (":") and those its settings.gradle includes
     * (":a:b" in a/b), each with its folder.
     */
    public static @NotNull Map<String, File> projects(@NotNull File rootDir) {
        Map<String, File> result = new LinkedHashMap<>();
        result.put(":", rootDir);
        // Only settings.gradle is read, and an included ":a:b" always gets the folder a/b, which
        // is Gradle's default; a projectDir set in the settings script is not read.
        BlockStatement block = parse(new File(rootDir, "settings.gradle"));
        if (block == null) return result;
        for (Statement statement : block.getStatements()) {
            MethodCallExpression call = call(statement);
            if (call == null || !"include".equals(call.getMethodAsString())) continue;
            for (Expression argument : arguments(call)) {
                if (argument instanceof ConstantExpression && ((ConstantExpression) argument).getValue() instanceof String) {
                    String path = ((String) ((ConstantExpression) argument).getValue()).replaceFirst("^:", "");
                    if (!path.isEmpty()) result.putIfAbsent(":" + path, new File(rootDir, path.replace(':', '/')));
                }
            }
        }
        return result;
    }

    /** The root project's name: rootProject.name of settings.gradle, else the folder's name (as Gradle names it). */
    public static @NotNull String rootProjectName(@NotNull File rootDir) {
        BlockStatement block = parse(new File(rootDir, "settings.gradle"));
        if (block != null) {
            for (Statement statement : block.getStatements()) {
                if (!(statement instanceof ExpressionStatement && ((ExpressionStatement) statement).getExpression() instanceof BinaryExpression)) continue;
                BinaryExpression assignment = (BinaryExpression) ((ExpressionStatement) statement).getExpression();
                if (assignment.getLeftExpression() instanceof PropertyExpression
                        && "rootProject.name".equals(assignment.getLeftExpression().getText())
                        && assignment.getRightExpression() instanceof ConstantExpression
                        && ((ConstantExpression) assignment.getRightExpression()).getValue() instanceof String) {
                    return (String) ((ConstantExpression) assignment.getRightExpression()).getValue();
                }
            }
        }
        return rootDir.getName();
    }

    private static @Nullable BlockStatement parse(File script) {
        if (!script.isFile()) return null;
        try {
            CompilationUnit unit = new CompilationUnit();
            SourceUnit source = unit.addSource(script.getName(), Files.readString(script.toPath()));
            unit.compile(Phases.CONVERSION);
            return source.getAST().getStatementBlock();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void read(File dir, File script) {
        // The user-home file is always taken from ~/.gradle, while Gradle itself uses
        // GRADLE_USER_HOME when that is set. The project's file is loaded second, so on a clash
        // its value is the one kept here.
        for (File propertiesFile : new File[]{new File(System.getProperty("user.home"), ".gradle/gradle.properties"), new File(dir, "gradle.properties")}) {
            if (!propertiesFile.isFile()) continue;
            try (FileInputStream in = new FileInputStream(propertiesFile)) {
                properties.load(in);
            } catch (IOException ignored) {
                // unreadable: no properties from it
            }
        }
        BlockStatement block = parse(script);
        if (block == null) return;
        // Properties and plugins first: dependencies may name them wherever they stand.
        for (Statement statement : block.getStatements()) {
            MethodCallExpression call = call(statement);
            if (call != null && "plugins".equals(call.getMethodAsString())) readPlugins(closure(call));
            else if (call != null && "ext".equals(call.getMethodAsString())) readExt(closure(call));
            else if (call != null && "apply".equals(call.getMethodAsString())) {
                String plugin = named(call, "plugin");
                if (plugin != null) plugins.add(plugin);
            } else if (statement instanceof ExpressionStatement && ((ExpressionStatement) statement).getExpression() instanceof BinaryExpression) {
                BinaryExpression assignment = (BinaryExpression) ((ExpressionStatement) statement).getExpression();
                if (assignment.getLeftExpression() instanceof PropertyExpression
                        && "ext".equals(((PropertyExpression) assignment.getLeftExpression()).getObjectExpression().getText())) {
                    set(((PropertyExpression) assignment.getLeftExpression()).getPropertyAsString(), assignment.getRightExpression());
                }
            }
        }
        for (Statement statement : block.getStatements()) {
            MethodCallExpression call = call(statement);
            if (call == null) continue;
            if ("dependencies".equals(call.getMethodAsString())) readDependencies(closure(call));
            else if ("dependencyManagement".equals(call.getMethodAsString())) readManagement(closure(call));
        }
    }

    private void readPlugins(@Nullable ClosureExpression closure) {
        for (Statement statement : statements(closure)) {
            // id 'x' version 'v' is id('x').version('v')
            MethodCallExpression call = call(statement);
            String version = null;
            if (call != null && "version".equals(call.getMethodAsString()) && call.getObjectExpression() instanceof MethodCallExpression) {
                version = string(first(call));
                call = (MethodCallExpression) call.getObjectExpression();
            }
            if (call == null || !"id".equals(call.getMethodAsString())) continue;
            String id = string(first(call));
            if (id == null) continue;
            plugins.add(id);
            if ("org.springframework.boot".equals(id)) bootVersion = version;
        }
    }

    private void readExt(@Nullable ClosureExpression closure) {
        for (Statement statement : statements(closure)) {
            MethodCallExpression call = call(statement);
            if (call != null && "set".equals(call.getMethodAsString()) && arguments(call).size() == 2) {
                set(string(arguments(call).get(0)), arguments(call).get(1));
            } else if (statement instanceof ExpressionStatement && ((ExpressionStatement) statement).getExpression() instanceof BinaryExpression) {
                BinaryExpression assignment = (BinaryExpression) ((ExpressionStatement) statement).getExpression();
                if (assignment.getLeftExpression() instanceof VariableExpression) {
                    set(((VariableExpression) assignment.getLeftExpression()).getName(), assignment.getRightExpression());
                }
            }
        }
    }

    private void set(@Nullable String name, Expression value) {
        String text = string(value);
        if (name != null && text != null) properties.setProperty(name, text);
    }

    private void readManagement(@Nullable ClosureExpression closure) {
        for (Statement statement : statements(closure)) {
            MethodCallExpression call = call(statement);
            if (call == null || !"imports".equals(call.getMethodAsString())) continue;
            for (Statement inner : statements(closure(call))) {
                MethodCallExpression bom = call(inner);
                if (bom != null && "mavenBom".equals(bom.getMethodAsString())) {
                    String[] coordinates = coordinates(string(first(bom)));
                    if (coordinates != null) boms.add(coordinates);
                }
            }
        }
    }

    private void readDependencies(@Nullable ClosureExpression closure) {
        for (Statement statement : statements(closure)) {
            MethodCallExpression call = call(statement);
            if (call == null) continue;
            String scope = SCOPES.get(call.getMethodAsString());
            if (scope == null) continue;
            List<Expression> arguments = arguments(call);
            if (arguments.isEmpty()) continue;
            Expression notation = arguments.get(0);
            if (notation instanceof MethodCallExpression && "project".equals(((MethodCallExpression) notation).getMethodAsString())) {
                String path = string(first((MethodCallExpression) notation));
                if (path != null) projectDependencies.putIfAbsent(path.startsWith(":") ? path : ":" + path, scope);
                continue;
            }
            String[] coordinates;
            // enforcedPlatform is handled here just like platform, as a source of managed
            // versions, while Gradle also makes an enforced platform's versions win over
            // transitive ones.
            if (notation instanceof MethodCallExpression && ("platform".equals(((MethodCallExpression) notation).getMethodAsString())
                    || "enforcedPlatform".equals(((MethodCallExpression) notation).getMethodAsString()))) {
                coordinates = coordinates(string(first((MethodCallExpression) notation)));
                if (coordinates != null) boms.add(coordinates);
                continue;
            }
            if (notation instanceof MapExpression) {
                coordinates = new String[]{entry((MapExpression) notation, "group"), entry((MapExpression) notation, "name"),
                        entry((MapExpression) notation, "version"), entry((MapExpression) notation, "classifier")};
            } else {
                coordinates = coordinates(string(notation));
            }
            if (coordinates == null || coordinates[0] == null || coordinates[1] == null) continue;
            Set<String> exclusions = new LinkedHashSet<>();
            ClosureExpression configure = arguments.get(arguments.size() - 1) instanceof ClosureExpression
                    ? (ClosureExpression) arguments.get(arguments.size() - 1) : null;
            for (Statement inner : statements(configure)) {
                MethodCallExpression exclude = call(inner);
                if (exclude != null && "exclude".equals(exclude.getMethodAsString())) {
                    String group = named(exclude, "group"), module = named(exclude, "module");
                    exclusions.add((group == null ? "*" : group) + ":" + (module == null ? "*" : module));
                }
            }
            declared.add(new MavenModels.Dependency(coordinates[0], coordinates[1], coordinates[2], scope, null,
                    coordinates.length > 3 ? coordinates[3] : null, false, exclusions));
        }
    }

    private List<MavenModels.Dependency> resolved() {
        Map<String, MavenModels.Dependency> managed = new LinkedHashMap<>();
        List<String[]> imports = new ArrayList<>(boms);
        if (bootVersion != null && plugins.contains("io.spring.dependency-management")) {
            imports.add(0, new String[]{"org.springframework.boot", "spring-boot-dependencies", bootVersion});
        }
        for (String[] bom : imports) {
            if (bom[2] == null) continue;
            MavenModels.Model model = MavenModels.model(MavenModels.artifact(bom[0], bom[1], bom[2], null, "pom"));
            if (model != null) model.managed.forEach(managed::putIfAbsent);
        }
        List<MavenModels.Dependency> direct = new ArrayList<>();
        for (MavenModels.Dependency d : declared) {
            String version = d.version;
            if (version == null) {
                MavenModels.Dependency m = managed.get(d.groupId + ":" + d.artifactId + ":jar" + (d.classifier == null ? "" : ":" + d.classifier));
                if (m != null) version = m.version;
            }
            direct.add(new MavenModels.Dependency(d.groupId, d.artifactId, version, d.scope, null, d.classifier, false, d.exclusions));
        }
        return MavenModels.resolve(direct, managed);
    }

    /** group:name[:version[:classifier]] of a string notation, its ${...} placeholders replaced. */
    private @Nullable String[] coordinates(@Nullable String notation) {
        if (notation == null) return null;
        String[] parts = MavenModels.interpolateAll(notation, properties).split(":");
        if (parts.length < 2) return null;
        return new String[]{parts[0], parts[1], parts.length > 2 && !parts[2].isEmpty() ? parts[2] : null, parts.length > 3 ? parts[3] : null};
    }

    private @Nullable String entry(MapExpression map, String key) {
        for (MapEntryExpression entry : map.getMapEntryExpressions()) {
            if (key.equals(string(entry.getKeyExpression()))) return string(entry.getValueExpression());
        }
        return null;
    }

    /** A named argument of a call (exclude group: 'x'), or null. */
    private @Nullable String named(MethodCallExpression call, String name) {
        for (Expression argument : arguments(call)) {
            if (argument instanceof MapExpression) {
                String value = entry((MapExpression) argument, name);
                if (value != null) return value;
            }
        }
        return null;
    }

    private @Nullable String string(@Nullable Expression expression) {
        if (expression instanceof ConstantExpression) {
            Object value = ((ConstantExpression) expression).getValue();
            return value == null ? null : MavenModels.interpolateAll(value.toString(), properties);
        }
        if (expression instanceof GStringExpression) {
            GStringExpression gString = (GStringExpression) expression;
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < gString.getStrings().size(); i++) {
                text.append(gString.getStrings().get(i).getValue());
                if (i < gString.getValues().size()) {
                    String value = string(gString.getValues().get(i));
                    if (value == null) return null;
                    text.append(value);
                }
            }
            return text.toString();
        }
        if (expression instanceof VariableExpression) return properties.getProperty(((VariableExpression) expression).getName());
        // project.x, rootProject.ext.x: the property's value
        if (expression instanceof PropertyExpression) return properties.getProperty(((PropertyExpression) expression).getPropertyAsString());
        return null;
    }

    private static @Nullable MethodCallExpression call(Statement statement) {
        return statement instanceof ExpressionStatement && ((ExpressionStatement) statement).getExpression() instanceof MethodCallExpression
                ? (MethodCallExpression) ((ExpressionStatement) statement).getExpression() : null;
    }

    private static List<Expression> arguments(MethodCallExpression call) {
        List<Expression> result = new ArrayList<>();
        Expression arguments = call.getArguments();
        // named arguments (exclude group: 'x') come as one map among them
        if (arguments instanceof TupleExpression) result.addAll(((TupleExpression) arguments).getExpressions());
        return result;
    }

    private static @Nullable Expression first(MethodCallExpression call) {
        List<Expression> arguments = arguments(call);
        return arguments.isEmpty() ? null : arguments.get(0);
    }

    private static @Nullable ClosureExpression closure(MethodCallExpression call) {
        for (Expression e : arguments(call)) if (e instanceof ClosureExpression) return (ClosureExpression) e;
        return null;
    }

    private static List<Statement> statements(@Nullable ClosureExpression closure) {
        if (closure == null) return List.of();
        ASTNode code = closure.getCode();
        return code instanceof BlockStatement ? ((BlockStatement) code).getStatements() : List.of();
    }
}
