// Stand-in for the IntelliJ Platform's Liquibase IncludeFile: DOM of the include of another change log (tag "include").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface IncludeFile extends DomElement {
    @Attribute("file")
    @NotNull GenericAttributeValue<DatabaseChangeLog> getIncludedChangeLog();
}
