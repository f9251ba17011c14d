// Stand-in for the Kotlin plug-in's ImportPath: what an import names, whether it ends in a star, and its alias.
package org.jetbrains.kotlin.resolve;

import java.util.Objects;
import org.jetbrains.kotlin.name.FqName;
import org.jetbrains.kotlin.name.Name;

public final class ImportPath {
    private final FqName fqName;
    private final boolean isAllUnder;
    private final Name alias;

    public ImportPath(FqName fqName, boolean isAllUnder, Name alias) {
        this.fqName = fqName;
        this.isAllUnder = isAllUnder;
        this.alias = alias;
    }

    public ImportPath(FqName fqName, boolean isAllUnder) { this(fqName, isAllUnder, null); }

    public FqName getFqName() { return fqName; }
    public boolean isAllUnder() { return isAllUnder; }
    public Name getAlias() { return alias; }
    public String getPathStr() { return fqName.asString() + (isAllUnder ? ".*" : ""); }

    @Override public boolean equals(Object o) {
        return o instanceof ImportPath p && p.fqName.equals(fqName) && p.isAllUnder == isAllUnder && Objects.equals(p.alias, alias);
    }
    @Override public int hashCode() { return Objects.hash(fqName, isAllUnder, alias); }
    @Override public String toString() { return getPathStr() + (alias == null ? "" : " as " + alias.asString()); }
}
