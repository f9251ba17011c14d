// Stand-in for the Kotlin plug-in's FqName: a fully qualified, dot-separated name.
package org.jetbrains.kotlin.name;

import java.util.ArrayList;
import java.util.List;

public final class FqName {
    public static final FqName ROOT = new FqName("");
    private final String fqName;

    public FqName(String fqName) { this.fqName = fqName; }

    public static FqName topLevel(Name shortName) { return new FqName(shortName.asString()); }

    public String asString() { return fqName; }
    public boolean isRoot() { return fqName.isEmpty(); }
    public FqNameUnsafe toUnsafe() { return new FqNameUnsafe(fqName); }
    /**
     * On the root this gives an empty identifier, while the real FqName gives the special name
     * <root>.
     */
    public Name shortName() { return Name.identifier(fqName.substring(fqName.lastIndexOf('.') + 1)); }
    public FqName parent() {
        if (isRoot()) throw new IllegalStateException("root has no parent");
        int dot = fqName.lastIndexOf('.');
        return dot < 0 ? ROOT : new FqName(fqName.substring(0, dot));
    }
    public FqName child(Name name) { return new FqName(isRoot() ? name.asString() : fqName + "." + name.asString()); }
    public List<Name> pathSegments() {
        List<Name> result = new ArrayList<>();
        if (!isRoot()) for (String s : fqName.split("\\.")) result.add(Name.identifier(s));
        return result;
    }

    @Override public boolean equals(Object o) { return o instanceof FqName f && f.fqName.equals(fqName); }
    @Override public int hashCode() { return fqName.hashCode(); }
    @Override public String toString() { return fqName; }
}
