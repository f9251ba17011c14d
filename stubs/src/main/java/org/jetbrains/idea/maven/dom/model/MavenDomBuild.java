// Stand-in for the IntelliJ Maven plug-in's MavenDomBuild: the <build> tag of a pom.xml.
package org.jetbrains.idea.maven.dom.model;

public interface MavenDomBuild extends MavenDomElement {
    MavenDomPlugins getPlugins();
}
