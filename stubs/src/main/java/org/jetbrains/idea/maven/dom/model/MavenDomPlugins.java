// Stand-in for the IntelliJ Maven plug-in's MavenDomPlugins: a <plugins> tag.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.SubTagList;

import java.util.List;

public interface MavenDomPlugins extends MavenDomElement {
    @SubTagList("plugin")
    List<MavenDomPlugin> getPlugins();

    @SubTagList("plugin")
    MavenDomPlugin addPlugin();
}
