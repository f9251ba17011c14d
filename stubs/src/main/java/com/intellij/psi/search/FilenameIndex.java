// Stand-in for the IntelliJ Platform's FilenameIndex: files of the project folder by name or extension.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FilenameIndex {
    private FilenameIndex() {
    }

    /** Every file under the project folder that the scope contains (hidden folders and build output skipped). */
    static List<VirtualFile> allFiles(Project project, GlobalSearchScope scope) {
        List<VirtualFile> result = new ArrayList<>();
        if (project == null || project.getBaseDir() == null) return result;
        walk(project.getBaseDir(), scope, result);
        return result;
    }

    private static void walk(VirtualFile dir, GlobalSearchScope scope, List<VirtualFile> into) {
        VirtualFile[] children = dir.getChildren();
        if (children == null) return;
        for (VirtualFile child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                // Skips these folders by name; IntelliJ follows the project's excluded roots
                // instead, and also indexes library files outside the project folder.
                if (!name.startsWith(".") && !name.equals("target") && !name.equals("build") && !name.equals("node_modules")) walk(child, scope, into);
            } else if (scope == null || scope.contains(child)) {
                into.add(child);
            }
        }
    }

    public static Collection<VirtualFile> getVirtualFilesByName(String name, GlobalSearchScope scope) {
        List<VirtualFile> result = new ArrayList<>();
        for (VirtualFile file : allFiles(scope.getProject(), scope)) {
            if (file.getName().equals(name)) result.add(file);
        }
        return result;
    }

    public static Collection<VirtualFile> getAllFilesByExt(Project project, String ext, GlobalSearchScope scope) {
        List<VirtualFile> result = new ArrayList<>();
        for (VirtualFile file : allFiles(project, scope)) {
            if (ext.equalsIgnoreCase(file.getExtension())) result.add(file);
        }
        return result;
    }

    /**
     * idFilter is ignored here, unlike IntelliJ, which restricts matches to the files it admits.
     */
    public static boolean processFilesByNames(Set<String> names, boolean caseSensitively, GlobalSearchScope scope,
                                              Object idFilter, Processor<? super VirtualFile> processor) {
        for (VirtualFile file : allFiles(scope.getProject(), scope)) {
            boolean match = caseSensitively ? names.contains(file.getName()) : names.stream().anyMatch(n -> n.equalsIgnoreCase(file.getName()));
            if (match && !processor.process(file)) return false;
        }
        return true;
    }

    public static boolean processFilesByName(String name, boolean caseSensitively, GlobalSearchScope scope,
                                             Processor<? super VirtualFile> processor) {
        return processFilesByNames(Set.of(name), caseSensitively, scope, null, processor);
    }

    /** The names of all files of the project. */
    public static String[] getAllFilenames(Project project) {
        Set<String> names = new LinkedHashSet<>();
        for (VirtualFile file : allFiles(project, null)) names.add(file.getName());
        return names.toArray(new String[0]);
    }

    /**
     * filter is ignored here, unlike IntelliJ, which uses it to narrow the names.
     */
    public static boolean processAllFileNames(Processor<? super String> processor, GlobalSearchScope scope, Object filter) {
        Set<String> names = new LinkedHashSet<>();
        for (VirtualFile file : allFiles(scope.getProject(), scope)) names.add(file.getName());
        for (String name : names) {
            if (!processor.process(name)) return false;
        }
        return true;
    }
}
