// Stand-in for the IntelliJ Platform's LibraryTablesRegistrar: each project's library table. The stand-in reads no
// build model, so a table holds no libraries until one is added.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LibraryTablesRegistrar {
    private static final LibraryTablesRegistrar INSTANCE = new LibraryTablesRegistrar();
    private static final Key<LibraryTable> TABLE = Key.create("LibraryTablesRegistrar.table");

    public static @NotNull LibraryTablesRegistrar getInstance() {
        return INSTANCE;
    }

    public synchronized @NotNull LibraryTable getLibraryTable(@NotNull Project project) {
        LibraryTable table = project.getUserData(TABLE);
        if (table == null) {
            table = new Table();
            project.putUserData(TABLE, table);
        }
        return table;
    }

    private static final class Table implements LibraryTable {
        private final List<Library> libraries = new CopyOnWriteArrayList<>();
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public Library @NotNull [] getLibraries() {
            return libraries.toArray(new Library[0]);
        }

        @Override
        public @NotNull Iterator<Library> getLibraryIterator() {
            return libraries.iterator();
        }

        @Override
        public @Nullable Library getLibraryByName(@NotNull String name) {
            for (Library library : libraries) {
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
}
