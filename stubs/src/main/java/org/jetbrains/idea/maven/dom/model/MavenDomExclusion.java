// Stand-in for the IntelliJ Maven plug-in's MavenDomExclusion: an <exclusion> of a dependency.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.GenericDomValue;

public interface MavenDomExclusion extends MavenDomElement {
    GenericDomValue<String> getGroupId();

    GenericDomValue<String> getArtifactId();
}
