// Stand-in for the IntelliJ Platform's MavenPluginInfo: a plug-in's goals, read from the plugin.xml inside its jar.
package org.jetbrains.idea.maven.utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class MavenPluginInfo {
    private final String goalPrefix;
    private final List<Mojo> mojos;

    public MavenPluginInfo(@Nullable String goalPrefix, @NotNull List<String> goals) {
        this.goalPrefix = goalPrefix;
        this.mojos = goals.stream().map(Mojo::new).toList();
    }

    public @Nullable String getGoalPrefix() {
        return goalPrefix;
    }

    public @NotNull List<Mojo> getMojos() {
        return mojos;
    }

    public final class Mojo {
        private final String goal;

        Mojo(@NotNull String goal) {
            this.goal = goal;
        }

        public @NotNull String getGoal() {
            return goal;
        }

        public @NotNull String getQualifiedGoal() {
            return goalPrefix == null ? goal : goalPrefix + ":" + goal;
        }
    }
}
