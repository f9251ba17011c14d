// Stand-in for the TextMate bundles plug-in's TextMateLanguageDescriptor: a grammar, named by its root scope.
package org.jetbrains.plugins.textmate.language;

public final class TextMateLanguageDescriptor {
    private final CharSequence rootScopeName;

    /**
     * Holds only the scope name; the plug-in's descriptor also carries the grammar's root syntax
     * node.
     */
    public TextMateLanguageDescriptor(CharSequence rootScopeName) {
        this.rootScopeName = rootScopeName;
    }

    public CharSequence getRootScopeName() {
        return rootScopeName;
    }
}
