// Stand-in for the IntelliJ Platform's Liquibase DatabaseChangeLog: DOM of a Liquibase change log (tag "databaseChangeLog").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.SubTagList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface DatabaseChangeLog extends DomElement {
    @SubTagList("includeAll")
    @NotNull List<IncludeAll> getIncludedDirectories();

    @SubTagList("include")
    @NotNull List<IncludeFile> getIncludedFiles();

    @SubTagList("changeSet")
    @NotNull List<ChangeSet> getChangeSets();

    @SubTagList("changeSet")
    @NotNull ChangeSet addChangeSet();

    @SubTagList("property")
    @NotNull List<Property> getProperties();

    @SubTagList("property")
    @NotNull Property addProperty();

    @SubTagList("property")
    @NotNull Property addProperty(int index);
}
