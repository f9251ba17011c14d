// Stand-in for the IntelliJ Platform's MavenDataKeys: Maven data an action reads from its context.
package org.jetbrains.idea.maven.utils;

import com.intellij.openapi.actionSystem.DataKey;

import java.util.List;

public final class MavenDataKeys {
    public static final DataKey<List<String>> MAVEN_GOALS = DataKey.create("MAVEN_GOALS");

    private MavenDataKeys() {
    }
}
