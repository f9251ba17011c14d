// Stand-in for the IntelliJ Platform's PropertyUtil.
package com.intellij.psi.util;

public final class PropertyUtil extends PropertyUtilBase {
    private PropertyUtil() {
    }
}
