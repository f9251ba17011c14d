// Stand-in for the IntelliJ Platform's Liquibase CreateProcedure: DOM of a createProcedure change (tag "createProcedure").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface CreateProcedure extends DomElement {
    @Attribute("procedureName")
    @NotNull GenericAttributeValue<String> getProcedureName();
}
