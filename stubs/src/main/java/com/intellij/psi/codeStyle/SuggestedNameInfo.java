// Stand-in for the IntelliJ Platform's SuggestedNameInfo: suggested variable names.
package com.intellij.psi.codeStyle;

public class SuggestedNameInfo {
    public final String[] names;

    public SuggestedNameInfo(String[] names) {
        this.names = names;
    }
}
