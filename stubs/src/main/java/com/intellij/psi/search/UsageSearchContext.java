// Stand-in for the IntelliJ Platform's UsageSearchContext: the kinds of text a word search looks in.
package com.intellij.psi.search;

public final class UsageSearchContext {
    public static final short IN_STRINGS = 0x4;

    private UsageSearchContext() {
    }
}
