// Stand-in for the IntelliJ Maven plug-in's MavenDomProjectModel: the <project> root of a pom.xml.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.GenericDomValue;

public interface MavenDomProjectModel extends MavenDomArtifactCoordinates {
    GenericDomValue<String> getPackaging();

    MavenDomDependencies getDependencies();

    MavenDomDependencyManagement getDependencyManagement();

    MavenDomBuild getBuild();

    MavenDomModules getModules();
}
