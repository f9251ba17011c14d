// Stand-in for the IntelliJ Platform's TokenSet: a set of element types.
package com.intellij.psi.tree;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TokenSet {
    public static final TokenSet EMPTY = new TokenSet(new IElementType[0]);
    private final Set<IElementType> types;

    private TokenSet(IElementType[] types) {
        this.types = new LinkedHashSet<>(Arrays.asList(types));
    }

    public static TokenSet create(IElementType... types) {
        return new TokenSet(types);
    }

    public static TokenSet orSet(TokenSet... sets) {
        Set<IElementType> all = new LinkedHashSet<>();
        for (TokenSet set : sets) all.addAll(set.types);
        return new TokenSet(all.toArray(new IElementType[0]));
    }

    public boolean contains(IElementType type) {
        return type != null && types.contains(type);
    }

    public IElementType[] getTypes() {
        return types.toArray(new IElementType[0]);
    }
}
