// Stand-in for the IntelliJ Platform's Liquibase DropView: DOM of a dropView change (tag "dropView").
package com.intellij.liquibase.common.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface DropView extends DomElement {
    @Attribute("viewName")
    @NotNull GenericAttributeValue<String> getViewName();
}
