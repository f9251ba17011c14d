// Stand-in for the IntelliJ Platform's MavenConstants: Maven's file names and lifecycle phases.
package org.jetbrains.idea.maven.model;

import java.util.List;

public final class MavenConstants {
    public static final String POM_XML = "pom.xml";
    public static final List<String> BASIC_PHASES =
            List.of("clean", "validate", "compile", "test", "package", "verify", "install", "deploy", "site");

    private MavenConstants() {
    }
}
