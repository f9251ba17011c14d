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
    /** The roots' modification count and the jars read at it. */
    private volatile Object[] jars;

    private LibraryClasses(Project project) {
        this.project = project;
    }

    public static @NotNull LibraryClasses getInstance(@NotNull Project project) {
        return PsiServices.get(project, LibraryClasses.class, LibraryClasses::new);
    }

    /** The class files of one jar: names, and (read once, on the first search) what each class extends and carries. */
    static final class Jar {
        final File file;
        final long stamp;
        /** Internal names (a/b/C$D) of the jar's classes. */
        final Set<String> names = new LinkedHashSet<>();
        private volatile Map<String, Info> infos;

        Jar(File file) {
            this.file = file;
            this.stamp = file.lastModified();
            try (ZipFile zip = new ZipFile(file)) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    String name = e.nextElement().getName();
                    if (name.endsWith(".class") && !name.startsWith("META-INF/") && !name.endsWith("module-info.class")
                            && !name.endsWith("package-info.class")) {
                        names.add(name.substring(0, name.length() - 6));
                    }
                }
            } catch (IOException ignored) {
                // not a readable jar: no classes
            }
        }

        byte @Nullable [] bytes(String internalName) {
            if (!names.contains(internalName)) return null;
            try (ZipFile zip = new ZipFile(file)) {
                ZipEntry entry = zip.getEntry(internalName + ".class");
                if (entry == null) return null;
                try (InputStream in = zip.getInputStream(entry)) {
                    return in.readAllBytes();
                }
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
                try (ZipFile zip = new ZipFile(file)) {
                    for (String name : names) {
                        ZipEntry entry = zip.getEntry(name + ".class");
                        if (entry == null) continue;
                        try (InputStream in = zip.getInputStream(entry)) {
                            Info info = new Info();
                            new ClassReader(in.readAllBytes()).accept(info.visitor(), ClassReader.SKIP_CODE | ClassReader.SKIP_FRAMES | ClassReader.SKIP_DEBUG);
                            result.put(name, info);
                        } catch (RuntimeException | IOException ignored) {
                            // a class file ASM cannot read is left out
                        }
                    }
                } catch (IOException ignored) {
                    // unreadable jar: no classes
                }
                infos = result;
                return result;
            }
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
        long stamp = ProjectRootManager.getInstance(project).getModificationCount();
        Object[] cached = jars;
        if (cached != null && (Long) cached[0] == stamp) {
            @SuppressWarnings("unchecked") Map<VirtualFile, File> known = (Map<VirtualFile, File>) cached[1];
            return known;
        }
        Map<VirtualFile, File> result = new LinkedHashMap<>();
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
                Library library = entry instanceof LibraryOrderEntry ? ((LibraryOrderEntry) entry).getLibrary() : null;
                if (library == null) continue;
                for (VirtualFile root : library.getFiles(OrderRootType.CLASSES)) {
                    File file = new File(root.getPath());
                    if (file.isFile()) result.putIfAbsent(root, file);
                }
            }
        }
        jars = new Object[]{stamp, Collections.unmodifiableMap(result)};
        return result;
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
        for (Map.Entry<VirtualFile, File> e : jars().entrySet()) {
            if (scope != null && !scope.contains(e.getKey())) continue;
            Jar jar = jar(e.getValue());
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
        String prefix = qualifiedName.replace('.', '/') + "/";
        for (File file : jars().values()) {
            for (String name : jar(file).names) if (name.startsWith(prefix)) return true;
        }
        for (java.lang.Module jdk : ModuleLayer.boot().modules()) {
            for (String name : jdk.getPackages()) if (name.equals(qualifiedName) || name.startsWith(qualifiedName + ".")) return true;
        }
        return false;
    }

    /** The top-level classes of the package in the scope's library jars (all jars for a null scope). */
    public @NotNull List<PsiClass> packageClasses(@NotNull String qualifiedName, @Nullable SearchScope scope) {
        String prefix = qualifiedName.isEmpty() ? "" : qualifiedName.replace('.', '/') + "/";
        List<PsiClass> result = new ArrayList<>();
        for (Map.Entry<VirtualFile, File> e : jars().entrySet()) {
            if (scope != null && !scope.contains(e.getKey())) continue;
            Jar jar = jar(e.getValue());
            for (String name : jar.names) {
                if (!name.startsWith(prefix) || name.indexOf('/', prefix.length()) >= 0 || name.indexOf('$', prefix.length()) >= 0) continue;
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
        for (Map.Entry<VirtualFile, File> e : jars().entrySet()) {
            if (scope != null && !scope.contains(e.getKey())) continue;
            for (String name : jar(e.getValue()).names) {
                int slash = name.startsWith(prefix) ? name.indexOf('/', prefix.length()) : -1;
                if (slash > prefix.length()) result.add(name.substring(prefix.length(), slash));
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
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_FRAMES);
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
        return search(scope, info -> onClass && info.classAnnotations.contains(descriptor) || onMembers && info.memberAnnotations.contains(descriptor));
    }

    /** The library classes of the scope's jars that extend or implement the class (directly, or at any depth). */
    public @NotNull List<ClsClassImpl> inheritors(@NotNull String internalName, @Nullable SearchScope scope, boolean deep) {
        List<ClsClassImpl> result = new ArrayList<>();
        Map<String, List<Object[]>> subclasses = new HashMap<>();
        for (Map.Entry<VirtualFile, File> e : jars().entrySet()) {
            if (scope != null && !scope.contains(e.getKey())) continue;
            Jar jar = jar(e.getValue());
            for (Map.Entry<String, Info> info : jar.infos().entrySet()) {
                if (info.getValue().local) continue;
                Object[] entry = {e.getKey(), jar, info.getKey()};
                if (info.getValue().superName != null) subclasses.computeIfAbsent(info.getValue().superName, k -> new ArrayList<>()).add(entry);
                for (String i : info.getValue().interfaces) subclasses.computeIfAbsent(i, k -> new ArrayList<>()).add(entry);
            }
        }
        Set<String> seen = new LinkedHashSet<>();
        List<String> queue = new ArrayList<>(List.of(internalName));
        for (int i = 0; i < queue.size(); i++) {
            for (Object[] entry : subclasses.getOrDefault(queue.get(i), List.of())) {
                String name = (String) entry[2];
                if (!seen.add(name)) continue;
                ClsClassImpl found = classIn((VirtualFile) entry[0], (Jar) entry[1], name);
                if (found != null) result.add(found);
                if (deep) queue.add(name);
            }
        }
        return result;
    }

    private interface Match {
        boolean test(Info info);
    }

    private List<ClsClassImpl> search(@Nullable SearchScope scope, Match match) {
        List<ClsClassImpl> result = new ArrayList<>();
        for (Map.Entry<VirtualFile, File> e : jars().entrySet()) {
            if (scope != null && !scope.contains(e.getKey())) continue;
            Jar jar = jar(e.getValue());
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
        for (Map.Entry<VirtualFile, File> e : jars().entrySet()) {
            if (scope != null && !scope.contains(e.getKey())) continue;
            Jar jar = jar(e.getValue());
            for (String internal : jar.names) {
                if (!(internal.endsWith("/" + name) || internal.endsWith("$" + name) || internal.equals(name))) continue;
                ClsClassImpl found = classIn(e.getKey(), jar, internal);
                if (found != null && found.getQualifiedName() != null && name.equals(found.getName())) result.add(found);
            }
        }
        return result;
    }

    /** The simple names of the classes of all the project's library jars. */
    public @NotNull Set<String> shortNames() {
        Set<String> result = new LinkedHashSet<>();
        for (File file : jars().values()) {
            for (String internal : jar(file).names) {
                String simple = internal.substring(Math.max(internal.lastIndexOf('/'), internal.lastIndexOf('$')) + 1);
                if (!simple.isEmpty() && !Character.isDigit(simple.charAt(0))) result.add(simple);
            }
        }
        return result;
    }
}
