// Stand-in for the IntelliJ Platform's XmlAttributeValue: the quoted value of an attribute.
package com.intellij.psi.xml;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public interface XmlAttributeValue extends XmlElement {
    /** The value without its quotes. */
    @NotNull String getValue();

    /** The range of the value without its quotes, in the file. */
    @NotNull TextRange getValueTextRange();
}
