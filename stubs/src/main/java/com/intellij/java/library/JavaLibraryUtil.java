// Stand-in for the IntelliJ Platform's JavaLibraryUtil: whether a module or project depends on a Maven library, and its version.
package com.intellij.java.library;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public final class JavaLibraryUtil {
    private JavaLibraryUtil() {
    }

    public static boolean hasLibraryJar(@Nullable Project project, String mavenCoords) {
        if (project == null) return false;
        for (Library library : LibraryTablesRegistrar.getInstance().getLibraryTable(project).getLibraries()) {
            if (MavenCoordinates.of(library, mavenCoords) != null) return true;
        }
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            if (hasLibraryJar(module, mavenCoords)) return true;
        }
        return false;
    }

    public static boolean hasLibraryJar(@Nullable Module module, String mavenCoords) {
        return findLibrary(module, mavenCoords) != null;
    }

    public static @Nullable String getLibraryVersion(@Nullable Module module, String mavenCoords) {
        Library library = findLibrary(module, mavenCoords);
        MavenCoordinates coordinates = library == null ? null : MavenCoordinates.of(library, mavenCoords);
        return coordinates == null ? null : coordinates.getVersion();
    }

    /** The version of the library's Maven coordinates; for a library without them, what its jar manifest gives under the attribute. */
    public static @Nullable String getLibraryVersion(@Nullable Module module, String mavenCoords, Attributes.Name attribute) {
        Library library = findLibrary(module, mavenCoords);
        if (library == null) return null;
        MavenCoordinates coordinates = MavenCoordinates.of(library, mavenCoords);
        if (coordinates != null && coordinates.getVersion() != null) return coordinates.getVersion();
        for (String url : library.getUrls(OrderRootType.CLASSES)) {
            String path = url.replaceFirst("^jar://", "").replaceFirst("^file://", "").replaceFirst("!/.*$", "");
            if (!path.endsWith(".jar")) continue;
            try (JarFile jar = new JarFile(path)) {
                if (jar.getManifest() == null) continue;
                String value = jar.getManifest().getMainAttributes().getValue(attribute);
                if (value != null) return value;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    static @Nullable Library findLibrary(@Nullable Module module, String mavenCoords) {
        if (module == null) return null;
        List<Library> libraries = new ArrayList<>();
        for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
            if (entry instanceof LibraryOrderEntry && ((LibraryOrderEntry) entry).getLibrary() != null) {
                libraries.add(((LibraryOrderEntry) entry).getLibrary());
            }
        }
        for (Library library : libraries) {
            if (MavenCoordinates.of(library, mavenCoords) != null) return library;
        }
        return null;
    }
}
