// Stand-in for the IntelliJ Maven plug-in's MavenDomArtifactCoordinates: groupId, artifactId and version tags.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.GenericDomValue;

public interface MavenDomArtifactCoordinates extends MavenDomElement {
    GenericDomValue<String> getGroupId();

    GenericDomValue<String> getArtifactId();

    GenericDomValue<String> getVersion();
}
