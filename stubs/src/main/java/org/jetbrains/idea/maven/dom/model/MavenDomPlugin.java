// Stand-in for the IntelliJ Maven plug-in's MavenDomPlugin: a <plugin> of a pom.xml's build.
package org.jetbrains.idea.maven.dom.model;

public interface MavenDomPlugin extends MavenDomArtifactCoordinates {
    MavenDomConfiguration getConfiguration();

    MavenDomDependencies getDependencies();
}
