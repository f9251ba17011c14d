// Stand-in for the IntelliJ Platform's MavenExplicitProfiles: profiles switched on and off by hand.
package org.jetbrains.idea.maven.model;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.LinkedHashSet;

public class MavenExplicitProfiles {
    private final Collection<String> enabledProfiles;
    private final Collection<String> disabledProfiles;

    public MavenExplicitProfiles(@NotNull Collection<String> enabledProfiles, @NotNull Collection<String> disabledProfiles) {
        this.enabledProfiles = new LinkedHashSet<>(enabledProfiles);
        this.disabledProfiles = new LinkedHashSet<>(disabledProfiles);
    }

    public @NotNull Collection<String> getEnabledProfiles() {
        return enabledProfiles;
    }

    public @NotNull Collection<String> getDisabledProfiles() {
        return disabledProfiles;
    }
}
