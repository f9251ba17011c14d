// Stand-in for the IntelliJ Platform's XmlTagValue: the text between a tag's start and end.
package com.intellij.psi.xml;

import org.jetbrains.annotations.NotNull;

public interface XmlTagValue {
    @NotNull String getText();

    @NotNull String getTrimmedText();

    void setText(@NotNull String value);

    XmlText @NotNull [] getTextElements();
}
