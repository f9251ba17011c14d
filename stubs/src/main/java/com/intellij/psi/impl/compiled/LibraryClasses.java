// Part of the compiled-PSI stand-in: the class files of the project's library jars (read with ASM) and of the JDK,
// found by name, and an index of each jar's classes (supertypes, annotations on classes and members) for searches.
package com.intellij.psi.impl.compiled;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiServices;
import com.intellij.psi.impl.source.tree.java.JdkClasses;
import com.intellij.psi.search.SearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class LibraryClasses {
    private static final Map<String, Jar> JARS = new ConcurrentHashMap<>();

    private final Project project;
    /** One PSI class per jar and class, so that a class found twice is the same element. */
    private final Map<String, ClsClassImpl> classes = new ConcurrentHashMap<>();
    /** The jars read at the roots' last modification count. */
    private volatile Index index;

    private LibraryClasses(Project project) {
        this.project = project;
    }

    public static @NotNull LibraryClasses getInstance(@NotNull Project project) {
        return PsiServices.get(project, LibraryClasses.class, LibraryClasses::new);
    }

    /**
     * The class files of one jar, indexed once when it is first read: names, the entries they are in, the classes of
     * each package and the classes of each simple name; the jar stays open for reading class files. What each class
     * extends and carries is read once, on the first search.
     */
    static final class Jar {
        final File file;
        final long stamp;
        /** Internal names (a/b/C$D) of the jar's classes. */
        final Set<String> names = new LinkedHashSet<>();
        /** Internal name to the jar's entry. */
        private final Map<String, ZipEntry> entries = new HashMap<>();
        /** Package (a/b) to the internal names of its classes, member classes too. */
        private final Map<String, List<String>> packages = new HashMap<>();
        /** Simple name (the part after the last / or $) to the internal names that end in it. */
        private final Map<String, List<String>> simpleNames = new HashMap<>();
        private ZipFile zip;
        private volatile Map<String, Info> infos;
        /** Read with the infos: supertype (a/b/C) to the classes that extend or implement it, annotation descriptor to the classes carrying it. */
        private final Map<String, List<String>> subclasses = new HashMap<>();
        private final Map<String, Set<String>> classAnnotated = new HashMap<>();
        private final Map<String, Set<String>> memberAnnotated = new HashMap<>();

        Jar(File file) {
            this.file = file;
            this.stamp = file.lastModified();
            try {
                zip = new ZipFile(file);
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    String name = entry.getName();
                    if (name.endsWith(".class") && !name.startsWith("META-INF/") && !name.endsWith("module-info.class")
                            && !name.endsWith("package-info.class")) {
                        String internal = name.substring(0, name.length() - 6);
                        names.add(internal);
                        entries.put(internal, entry);
                        int slash = internal.lastIndexOf('/');
                        packages.computeIfAbsent(slash < 0 ? "" : internal.substring(0, slash), k -> new ArrayList<>()).add(internal);
                        String simple = internal.substring(Math.max(slash, internal.lastIndexOf('$')) + 1);
                        simpleNames.computeIfAbsent(simple, k -> new ArrayList<>()).add(internal);
                    }
                }
            } catch (IOException ignored) {
                // not a readable jar: no classes
            }
        }

        /** The internal names of the package's classes (a/b for a.b), member classes too. */
        List<String> packageNames(String internalPackage) {
            return packages.getOrDefault(internalPackage, List.of());
        }

        /** The packages (a/b) the jar has classes in. */
        Set<String> packageSet() {
            return packages.keySet();
        }

        List<String> withSimpleName(String simpleName) {
            return simpleNames.getOrDefault(simpleName, List.of());
        }

        Set<String> simpleNameSet() {
            return simpleNames.keySet();
        }

        byte @Nullable [] bytes(String internalName) {
            ZipEntry entry = entries.get(internalName);
            if (entry == null || zip == null) return null;
            try (InputStream in = zip.getInputStream(entry)) {
                return in.readAllBytes();
            } catch (IOException e) {
                return null;
            }
        }

        Map<String, Info> infos() {
            Map<String, Info> result = infos;
            if (result != null) return result;
            synchronized (this) {
                if (infos != null) return infos;
                result = new HashMap<>();
                for (String name : names) {
                    byte[] bytes = bytes(name);
                    if (bytes == null) continue;
                    try {
                        Info info = new Info();
                        new ClassReader(bytes).accept(info.visitor(), ClassReader.SKIP_CODE | ClassReader.SKIP_FRAMES | ClassReader.SKIP_DEBUG);
                        result.put(name, info);
                        if (!info.local) {
                            if (info.superName != null) subclasses.computeIfAbsent(info.superName, k -> new ArrayList<>()).add(name);
                            for (String i : info.interfaces) subclasses.computeIfAbsent(i, k -> new ArrayList<>()).add(name);
                            for (String a : info.classAnnotations) classAnnotated.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(name);
                            for (String a : info.memberAnnotations) memberAnnotated.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(name);
                        }
                    } catch (RuntimeException ignored) {
                        // a class file ASM cannot read is left out
                    }
                }
                infos = result;
                return result;
            }
        }

        /** The jar's classes (not local ones) that extend or implement the class directly. */
        List<String> subclasses(String internalName) {
            infos();
            return subclasses.getOrDefault(internalName, List.of());
        }

        /** The jar's classes (not local ones) that carry the annotation on the class, or on a field or method. */
        Set<String> annotated(String descriptor, boolean onClass, boolean onMembers) {
            infos();
            Set<String> result = new LinkedHashSet<>();
            if (onClass) result.addAll(classAnnotated.getOrDefault(descriptor, Set.of()));
            if (onMembers) result.addAll(memberAnnotated.getOrDefault(descriptor, Set.of()));
            return result;
        }
    }

    /** What a search needs of one class file. */
    static final class Info {
        String superName;
        final List<String> interfaces = new ArrayList<>();
        /** A local or anonymous class: found by no name. */
        boolean local;
        /** Descriptors (La/b/C;) of the annotations on the class, and on its fields and methods. */
        final Set<String> classAnnotations = new LinkedHashSet<>();
        final Set<String> memberAnnotations = new LinkedHashSet<>();

        ClassVisitor visitor() {
            return new ClassVisitor(Opcodes.ASM9) {
                private String name;

                @Override
                public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                    this.name = name;
                    Info.this.superName = superName;
                    if (interfaces != null) Collections.addAll(Info.this.interfaces, interfaces);
                }

                @Override
                public void visitInnerClass(String name, String outerName, String innerName, int access) {
                    if (name.equals(this.name)) Info.this.local = outerName == null;
                }

                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    classAnnotations.add(descriptor);
                    return null;
                }

                @Override
                public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                    return new FieldVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            memberAnnotations.add(descriptor);
                            return null;
                        }
                    };
                }

                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    return new MethodVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            memberAnnotations.add(descriptor);
                            return null;
                        }
                    };
                }
            };
        }
    }

    static Jar jar(File file) {
        Jar jar = JARS.get(file.getPath());
        if (jar == null || jar.stamp != file.lastModified()) {
            jar = new Jar(file);
            JARS.put(file.getPath(), jar);
        }
        return jar;
    }

    /** The library jars of the project's modules, each once, with its file; read again when the project's roots change. */
    public @NotNull Map<VirtualFile, File> jars() {
        return index().files;
    }

    /**
     * The project's library jars as last read, each indexed once: read again (a jar whose file changed read anew) when
     * the project's roots change; between changes lookups touch no file.
     */
    private Index index() {
        long stamp = ProjectRootManager.getInstance(project).getModificationCount();
        Index cached = index;
        if (cached != null && cached.stamp == stamp) return cached;
        Map<VirtualFile, File> files = new LinkedHashMap<>();
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
                Library library = entry instanceof LibraryOrderEntry ? ((LibraryOrderEntry) entry).getLibrary() : null;
                if (library == null) continue;
                for (VirtualFile root : library.getFiles(OrderRootType.CLASSES)) {
                    File file = new File(root.getPath());
                    if (file.isFile()) files.putIfAbsent(root, file);
                }
            }
        }
        Index result = new Index(stamp, Collections.unmodifiableMap(files));
        index = result;
        return result;
    }

    /** The jars of the project's libraries at one modification count, and which of them hold each class and package. */
    private static final class Index {
        final long stamp;
        final Map<VirtualFile, File> files;
        final Map<VirtualFile, Jar> jars = new LinkedHashMap<>();
        /** Internal name to the roots of the jars that hold it. */
        final Map<String, List<VirtualFile>> classes = new HashMap<>();
        /** The packages of the jars' classes (a.b), and the packages above them. */
        final Set<String> packages = new java.util.HashSet<>();

        Index(long stamp, Map<VirtualFile, File> files) {
            this.stamp = stamp;
            this.files = files;
            files.forEach((root, file) -> {
                Jar jar = jar(file);
                jars.put(root, jar);
                for (String name : jar.names) classes.computeIfAbsent(name, k -> new ArrayList<>(1)).add(root);
                for (String name : jar.packageSet()) {
                    for (String pkg = name.replace('/', '.'); !pkg.isEmpty() && packages.add(pkg); ) {
                        int dot = pkg.lastIndexOf('.');
                        pkg = dot < 0 ? "" : pkg.substring(0, dot);
                    }
                }
            });
        }
    }

    /** Internal names a qualified name may stand for: a.b.C.D is a/b/C/D, a/b/C$D or a/b$C$D. */
    static List<String> internalNames(String qualifiedName) {
        List<String> result = new ArrayList<>();
        String name = qualifiedName.replace('.', '/');
        result.add(name);
        for (int i = name.lastIndexOf('/'); i > 0; i = name.lastIndexOf('/', i - 1)) {
            name = name.substring(0, i) + "$" + name.substring(i + 1);
            result.add(name);
        }
        return result;
    }

    /** The library classes of that name whose jar is in the scope (all jars for a null scope). */
    public @NotNull List<PsiClass> findClasses(@NotNull String qualifiedName, @Nullable SearchScope scope) {
        List<PsiClass> result = new ArrayList<>();
        List<String> candidates = internalNames(qualifiedName);
        Index index = index();
        Set<VirtualFile> holding = new java.util.HashSet<>();
        for (String internal : candidates) holding.addAll(index.classes.getOrDefault(internal, List.of()));
        if (holding.isEmpty()) return result;
        for (Map.Entry<VirtualFile, Jar> e : index.jars.entrySet()) {
            if (!holding.contains(e.getKey()) || scope != null && !scope.contains(e.getKey())) continue;
            Jar jar = e.getValue();
            for (String internal : candidates) {
                if (!jar.names.contains(internal)) continue;
                ClsClassImpl found = classIn(e.getKey(), jar, internal);
                if (found != null && qualifiedName.equals(found.getQualifiedName())) {
                    result.add(found);
                    break;
                }
            }
        }
        return result;
    }

    /** Whether a library jar of the project or the running JDK has classes in the package or a package below it. */
    public boolean hasPackage(@NotNull String qualifiedName) {
        if (index().packages.contains(qualifiedName)) return true;
        for (java.lang.Module jdk : ModuleLayer.boot().modules()) {
            for (String name : jdk.getPackages()) if (name.equals(qualifiedName) || name.startsWith(qualifiedName + ".")) return true;
        }
        return false;
    }

    /** The top-level classes of the package in the scope's library jars (all jars for a null scope). */
    public @NotNull List<PsiClass> packageClasses(@NotNull String qualifiedName, @Nullable SearchScope scope) {
        String internalPackage = qualifiedName.replace('.', '/');
        int start = internalPackage.isEmpty() ? 0 : internalPackage.length() + 1;
        List<PsiClass> result = new ArrayList<>();
        for (Map.Entry<VirtualFile, Jar> e : index().jars.entrySet()) {
            if (scope != null && !scope.contains(e.getKey())) continue;
            Jar jar = e.getValue();
            for (String name : jar.packageNames(internalPackage)) {
                if (name.indexOf('$', start) >= 0) continue;
                ClsClassImpl found = classIn(e.getKey(), jar, name);
                if (found != null) result.add(found);
            }
        }
        return result;
    }

    /** The simple names of the packages right below the package in the scope's library jars (all jars for a null scope). */
    public @NotNull Set<String> subPackages(@NotNull String qualifiedName, @Nullable SearchScope scope) {
        String prefix = qualifiedName.isEmpty() ? "" : qualifiedName.replace('.', '/') + "/";
        Set<String> result = new java.util.TreeSet<>();
        for (Map.Entry<VirtualFile, Jar> e : index().jars.entrySet()) {
            if (scope != null && !scope.contains(e.getKey())) continue;
            for (String name : e.getValue().packageSet()) {
                if (!name.startsWith(prefix) || name.length() <= prefix.length()) continue;
                int slash = name.indexOf('/', prefix.length());
                result.add(name.substring(prefix.length(), slash < 0 ? name.length() : slash));
            }
        }
        return result;
    }

    /** The JDK class of that name, read from the running JDK. */
    public @Nullable PsiClass findJdkClass(@NotNull String qualifiedName) {
        Class<?> type = JdkClasses.find(qualifiedName);
        if (type == null) return null;
        String internal = type.getName().replace('.', '/');
        return classes.computeIfAbsent("jdk!" + internal, k -> {
            try (InputStream in = type.getModule().getResourceAsStream(internal + ".class")) {
                if (in == null) return null;
                return new ClsClassImpl(PsiManager.getInstance(project), node(in.readAllBytes()), null, null);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        });
    }

    @Nullable ClsClassImpl classIn(@Nullable VirtualFile root, Jar jar, String internalName) {
        if (root == null) return null;
        return classes.computeIfAbsent(jar.file.getPath() + "!" + internalName, k -> {
            byte[] bytes = jar.bytes(internalName);
            if (bytes == null) return null;
            try {
                return new ClsClassImpl(PsiManager.getInstance(project), node(bytes), root, jar);
            } catch (RuntimeException e) {
                return null;
            }
        });
    }

    static ClassNode node(byte[] bytes) {
        ClassNode node = new ClassNode();
        // The code is read for its local variable table alone, which names the parameters where no MethodParameters does.
        new ClassReader(bytes).accept(node, ClassReader.SKIP_FRAMES);
        for (MethodNode method : node.methods) {
            method.instructions.clear();
            method.tryCatchBlocks.clear();
        }
        return node;
    }

    /** The internal name (a/b/C$D) of a class: its class file's for a compiled one, else read off its qualified name. */
    public static @Nullable String internalName(@NotNull PsiClass aClass) {
        if (aClass instanceof ClsClassImpl) return ((ClsClassImpl) aClass).node().name;
        String name = aClass.getQualifiedName();
        if (name == null) return null;
        PsiClass outer = aClass.getContainingClass();
        String outerName = outer == null ? null : internalName(outer);
        return outerName != null ? outerName + "$" + aClass.getName() : name.replace('.', '/');
    }

    /** The library classes of the scope's jars that carry the annotation (on the class, or on a field or method of it). */
    public @NotNull List<ClsClassImpl> annotated(@NotNull String annotationInternalName, @Nullable SearchScope scope, boolean onClass,
                                                 boolean onMembers) {
        String descriptor = "L" + annotationInternalName + ";";
        List<ClsClassImpl> result = new ArrayList<>();
        for (Map.Entry<VirtualFile, Jar> e : index().jars.entrySet()) {
            if (scope != null && !scope.contains(e.getKey())) continue;
            for (String name : e.getValue().annotated(descriptor, onClass, onMembers)) {
                ClsClassImpl found = classIn(e.getKey(), e.getValue(), name);
                if (found != null) result.add(found);
            }
        }
        return result;
    }

    /** The library classes of the scope's jars that extend or implement the class (directly, or at any depth). */
    public @NotNull List<ClsClassImpl> inheritors(@NotNull String internalName, @Nullable SearchScope scope, boolean deep) {
        List<ClsClassImpl> result = new ArrayList<>();
        List<Map.Entry<VirtualFile, Jar>> jars = new ArrayList<>();
        for (Map.Entry<VirtualFile, Jar> e : index().jars.entrySet()) {
            if (scope == null || scope.contains(e.getKey())) jars.add(e);
        }
        Set<String> seen = new LinkedHashSet<>();
        List<String> queue = new ArrayList<>(List.of(internalName));
        for (int i = 0; i < queue.size(); i++) {
            for (Map.Entry<VirtualFile, Jar> e : jars) {
                for (String name : e.getValue().subclasses(queue.get(i))) {
                    if (!seen.add(name)) continue;
                    ClsClassImpl found = classIn(e.getKey(), e.getValue(), name);
                    if (found != null) result.add(found);
                    if (deep) queue.add(name);
                }
            }
        }
        return result;
    }

    private interface Match {
        boolean test(Info info);
    }

    private List<ClsClassImpl> search(@Nullable SearchScope scope, Match match) {
        List<ClsClassImpl> result = new ArrayList<>();
        for (Map.Entry<VirtualFile, Jar> e : index().jars.entrySet()) {
            if (scope != null && !scope.contains(e.getKey())) continue;
            Jar jar = e.getValue();
            for (Map.Entry<String, Info> info : jar.infos().entrySet()) {
                if (info.getValue().local || !match.test(info.getValue())) continue;
                ClsClassImpl found = classIn(e.getKey(), jar, info.getKey());
                if (found != null) result.add(found);
            }
        }
        return result;
    }

    /** Every class of the scope's jars (member classes too, local and anonymous ones not). */
    public @NotNull List<ClsClassImpl> allClasses(@Nullable SearchScope scope) {
        return search(scope, info -> true);
    }

    /** The library classes of the scope with that simple name (read from the jars' entry names). */
    public @NotNull List<PsiClass> findClassesByShortName(@NotNull String name, @Nullable SearchScope scope) {
        List<PsiClass> result = new ArrayList<>();
        for (Map.Entry<VirtualFile, Jar> e : index().jars.entrySet()) {
            if (scope != null && !scope.contains(e.getKey())) continue;
            Jar jar = e.getValue();
            for (String internal : jar.withSimpleName(name)) {
                ClsClassImpl found = classIn(e.getKey(), jar, internal);
                if (found != null && found.getQualifiedName() != null && name.equals(found.getName())) result.add(found);
            }
        }
        return result;
    }

    /** The simple names of the classes of all the project's library jars. */
    public @NotNull Set<String> shortNames() {
        Set<String> result = new LinkedHashSet<>();
        for (Jar jar : index().jars.values()) {
            for (String simple : jar.simpleNameSet()) {
                if (!simple.isEmpty() && !Character.isDigit(simple.charAt(0))) result.add(simple);
            }
        }
        return result;
    }
}
