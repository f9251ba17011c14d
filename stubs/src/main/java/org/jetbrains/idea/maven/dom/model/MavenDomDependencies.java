// Stand-in for the IntelliJ Maven plug-in's MavenDomDependencies: a <dependencies> tag.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.SubTagList;

import java.util.List;

public interface MavenDomDependencies extends MavenDomElement {
    @SubTagList("dependency")
    List<MavenDomDependency> getDependencies();

    @SubTagList("dependency")
    MavenDomDependency addDependency();
}
