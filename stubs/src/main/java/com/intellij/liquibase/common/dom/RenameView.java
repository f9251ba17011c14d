// Stand-in for the IntelliJ Platform's Liquibase RenameView: DOM of a renameView change (tag "renameView").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface RenameView extends DomElement {
    @Attribute("oldViewName")
    @NotNull GenericAttributeValue<String> getOldViewName();

    @Attribute("newViewName")
    @NotNull GenericAttributeValue<String> getNewViewName();
}
