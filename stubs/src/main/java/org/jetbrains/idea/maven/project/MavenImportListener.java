// Stand-in for the IntelliJ Platform's MavenImportListener: told when Maven projects were read again.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.module.Module;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

public interface MavenImportListener {
    Topic<MavenImportListener> TOPIC = Topic.create("Maven import", MavenImportListener.class);

    default void importFinished(@NotNull Collection<MavenProject> importedProjects, @NotNull List<Module> newModules) {
    }
}
