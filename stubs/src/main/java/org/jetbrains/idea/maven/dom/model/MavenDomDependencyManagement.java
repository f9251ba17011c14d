// Stand-in for the IntelliJ Maven plug-in's MavenDomDependencyManagement: a <dependencyManagement> tag.
package org.jetbrains.idea.maven.dom.model;

public interface MavenDomDependencyManagement extends MavenDomElement {
    MavenDomDependencies getDependencies();
}
