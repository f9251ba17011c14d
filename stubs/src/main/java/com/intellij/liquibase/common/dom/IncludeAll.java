// Stand-in for the IntelliJ Platform's Liquibase IncludeAll: DOM of the include of a folder of change logs (tag "includeAll").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface IncludeAll extends DomElement {
    @Attribute("path")
    @NotNull GenericAttributeValue<List<DatabaseChangeLog>> getIncludedChangeLogs();
}
