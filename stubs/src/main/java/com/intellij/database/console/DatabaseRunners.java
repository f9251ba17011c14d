// Stand-in for the IntelliJ Platform's DatabaseRunners: runners that open a new console on a data source.
package com.intellij.database.console;

import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.script.PersistenceConsoleProvider;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.function.Consumer;

public final class DatabaseRunners {
    private DatabaseRunners() {
    }

    /** A runner whose one sub-runner creates a console file for the data source and hands it to {@code consumer}. */
    public static @NotNull PersistenceConsoleProvider.Runner createDataSourceConsolesRunner(@NotNull DbDataSource dataSource,
                                                                                         @NotNull Consumer<? super VirtualFile> consumer) {
        Runner newConsole = new Runner(List.of(), true, () -> {
            VirtualFile file = DatabaseEditorHelper.createConsoleFile(dataSource);
            if (file != null) consumer.accept(file);
        });
        return new Runner(List.of(newConsole), false, newConsole::run);
    }

    private static final class Runner implements PersistenceConsoleProvider.Runner {
        private final List<PersistenceConsoleProvider.Runner> subRunners;
        private final boolean isDefault;
        private final Runnable action;

        Runner(List<PersistenceConsoleProvider.Runner> subRunners, boolean isDefault, Runnable action) {
            this.subRunners = subRunners;
            this.isDefault = isDefault;
            this.action = action;
        }

        @Override
        public @NotNull List<PersistenceConsoleProvider.Runner> getSubRunners() {
            return subRunners;
        }

        @Override
        public boolean isDefaultSubRunner() {
            return isDefault;
        }

        @Override
        public void run() {
            action.run();
        }
    }
}
