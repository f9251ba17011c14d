// Stand-in for the IntelliJ Platform's Liquibase RenameSequence: DOM of a renameSequence change (tag "renameSequence").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface RenameSequence extends DomElement {
    @Attribute("oldSequenceName")
    @NotNull GenericAttributeValue<String> getOldSequenceName();

    @Attribute("newSequenceName")
    @NotNull GenericAttributeValue<String> getNewSequenceName();
}
