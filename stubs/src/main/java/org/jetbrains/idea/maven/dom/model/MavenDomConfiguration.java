// Stand-in for the IntelliJ Maven plug-in's MavenDomConfiguration: a plug-in's free-form <configuration> tag.
package org.jetbrains.idea.maven.dom.model;

public interface MavenDomConfiguration extends MavenDomElement {
}
