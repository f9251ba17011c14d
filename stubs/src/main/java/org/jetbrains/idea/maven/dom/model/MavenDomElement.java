// Stand-in for the IntelliJ Maven plug-in's MavenDomElement: an element of a pom.xml's DOM.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.DomElement;

public interface MavenDomElement extends DomElement {
}
