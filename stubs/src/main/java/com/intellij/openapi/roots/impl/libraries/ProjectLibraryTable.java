// Stand-in for the IntelliJ Platform's ProjectLibraryTable: the project's libraries, as the Maven/Gradle import of its
// modules made them (one library per resolved artifact, shared by the modules), with listeners told of changes.
package com.intellij.openapi.roots.impl.libraries;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProjectLibraryTable implements LibraryTable {
    private static final Key<ProjectLibraryTable> KEY = Key.create("ProjectLibraryTable");

    private final Project project;
    private final Map<String, LibraryImpl> byName = new ConcurrentHashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile Set<Library> known = Set.of();

    private ProjectLibraryTable(Project project) {
        this.project = project;
    }

    public static synchronized @NotNull ProjectLibraryTable getInstance(@NotNull Project project) {
        ProjectLibraryTable table = project.getUserData(KEY);
        if (table == null) {
            table = new ProjectLibraryTable(project);
            project.putUserData(KEY, table);
        }
        return table;
    }

    /** The library of that name and jars: the one the table has, else a new one. */
    public @NotNull LibraryImpl library(@NotNull String name, @NotNull List<File> classes, @NotNull List<File> sources) {
        LibraryImpl fresh = new LibraryImpl(name, classes, sources);
        return byName.compute(name, (k, old) -> fresh.equals(old) ? old : fresh);
    }

    /** The libraries the modules use now, each once, in the modules' order. */
    private Set<Library> current() {
        Set<Library> result = new LinkedHashSet<>();
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
                if (entry instanceof LibraryOrderEntry && ((LibraryOrderEntry) entry).getLibrary() != null) {
                    result.add(((LibraryOrderEntry) entry).getLibrary());
                }
            }
        }
        return result;
    }

    /** Called after a module's import: a new import (not the first) tells the listeners which libraries came and went. */
    public void librariesImported(boolean tell) {
        Set<Library> before = known;
        Set<Library> now = current();
        known = now;
        if (!tell) return;
        for (Library library : before) {
            // Only afterLibraryRemoved is sent, after the fact; the real table also sends
            // beforeLibraryRemoved first, and this stub never sends afterLibraryRenamed.
            if (!now.contains(library)) for (Listener listener : listeners) listener.afterLibraryRemoved(library);
        }
        for (Library library : now) {
            if (!before.contains(library)) for (Listener listener : listeners) listener.afterLibraryAdded(library);
        }
    }

    @Override
    public Library @NotNull [] getLibraries() {
        // The list is rebuilt on each call from the modules' library entries, not kept as a stored
        // table as in the real one. A library made through library() but used by no module is
        // therefore not listed.
        return current().toArray(new Library[0]);
    }

    @Override
    public @NotNull Iterator<Library> getLibraryIterator() {
        return List.of(getLibraries()).iterator();
    }

    @Override
    public @Nullable Library getLibraryByName(@NotNull String name) {
        for (Library library : getLibraries()) {
            if (name.equals(library.getName())) return library;
        }
        return null;
    }

    @Override
    public void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void addListener(@NotNull Listener listener, @NotNull Disposable parentDisposable) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> listeners.remove(listener));
    }

    @Override
    public void removeListener(@NotNull Listener listener) {
        listeners.remove(listener);
    }
}
