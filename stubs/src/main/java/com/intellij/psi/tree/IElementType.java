// Stand-in for the IntelliJ Platform's IElementType: the kind of a syntax tree node, with its language.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

import java.util.ArrayList;
import java.util.List;

public class IElementType {
    private static final List<IElementType> REGISTRY = new ArrayList<>();
    private final String debugName;
    private final Language language;
    private final short index;

    public IElementType(String debugName, Language language) {
        this.debugName = debugName;
        this.language = language == null ? Language.ANY : language;
        synchronized (REGISTRY) {
            // No count limit is checked, unlike the platform, which throws when short indices run
            // out.
            index = (short) REGISTRY.size();
            REGISTRY.add(this);
        }
    }

    public Language getLanguage() {
        return language;
    }

    public String getDebugName() {
        return debugName;
    }

    public final short getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return debugName;
    }
}
