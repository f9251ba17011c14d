// Stand-in for the IntelliJ Maven plug-in's MavenDomExclusions: the <exclusions> of a dependency.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.SubTagList;

import java.util.List;

public interface MavenDomExclusions extends MavenDomElement {
    @SubTagList("exclusion")
    List<MavenDomExclusion> getExclusions();

    @SubTagList("exclusion")
    MavenDomExclusion addExclusion();
}
