// Stand-in for the IntelliJ Platform's XmlText: character data of a tag.
package com.intellij.psi.xml;

import org.jetbrains.annotations.NotNull;

public interface XmlText extends XmlElement {
    @NotNull String getValue();

    void setValue(@NotNull String value);
}
