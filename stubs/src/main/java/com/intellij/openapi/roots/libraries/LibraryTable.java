// Stand-in for the IntelliJ Platform's LibraryTable: the libraries of a project, with listeners.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EventListener;
import java.util.Iterator;

/**
 * Read-only here, with no createLibrary, modifiable model or table level as the real table has.
 */
public interface LibraryTable {
    Library @NotNull [] getLibraries();

    @NotNull Iterator<Library> getLibraryIterator();

    @Nullable Library getLibraryByName(@NotNull String name);

    void addListener(@NotNull Listener listener);

    void addListener(@NotNull Listener listener, @NotNull Disposable parentDisposable);

    void removeListener(@NotNull Listener listener);

    interface Listener extends EventListener {
        default void afterLibraryAdded(@NotNull Library newLibrary) {
        }

        default void afterLibraryRenamed(@NotNull Library library, @Nullable String oldName) {
        }

        default void beforeLibraryRemoved(@NotNull Library library) {
        }

        default void afterLibraryRemoved(@NotNull Library library) {
        }
    }
}
