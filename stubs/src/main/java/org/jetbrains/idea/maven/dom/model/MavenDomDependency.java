// Stand-in for the IntelliJ Maven plug-in's MavenDomDependency: a <dependency> of a pom.xml.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.GenericDomValue;

public interface MavenDomDependency extends MavenDomArtifactCoordinates {
    GenericDomValue<String> getType();

    GenericDomValue<String> getClassifier();

    GenericDomValue<String> getScope();

    GenericDomValue<Boolean> getOptional();

    MavenDomExclusions getExclusions();
}
