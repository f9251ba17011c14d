// Stand-in for the IntelliJ Platform's PersistenceConsoleProvider: the runners that open consoles.
package com.intellij.database.script;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface PersistenceConsoleProvider {
    /** Opens a console; may offer sub-runners to choose from. */
    interface Runner {
        @NotNull List<Runner> getSubRunners();

        boolean isDefaultSubRunner();

        void run();
    }
}
