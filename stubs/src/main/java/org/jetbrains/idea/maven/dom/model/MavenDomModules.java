// Stand-in for the IntelliJ Maven plug-in's MavenDomModules: the <modules> of an aggregator pom.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.SubTagList;

import java.util.List;

public interface MavenDomModules extends MavenDomElement {
    @SubTagList("module")
    List<GenericDomValue<String>> getModules();

    @SubTagList("module")
    GenericDomValue<String> addModule();
}
