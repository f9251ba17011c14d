// Stand-in for the IntelliJ Platform's Liquibase DropProcedure: DOM of a dropProcedure change (tag "dropProcedure").
package com.intellij.liquibase.common.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface DropProcedure extends DomElement {
    @Attribute("procedureName")
    @NotNull GenericAttributeValue<String> getProcedureName();
}
