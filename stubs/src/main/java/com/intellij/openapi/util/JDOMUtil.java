// Stand-in for the IntelliJ Platform's JDOMUtil.
package com.intellij.openapi.util;

import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public final class JDOMUtil {
    private JDOMUtil() {
    }

    public static boolean isEmpty(@Nullable Element element) {
        return element == null || (element.getAttributes().isEmpty() && element.getContent().isEmpty());
    }
}
