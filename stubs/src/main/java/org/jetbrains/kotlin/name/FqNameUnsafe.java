// Stand-in for the Kotlin plug-in's FqNameUnsafe: a dotted name that may hold special segments.
package org.jetbrains.kotlin.name;

public final class FqNameUnsafe {
    private final String fqName;

    public FqNameUnsafe(String fqName) { this.fqName = fqName; }

    public String asString() { return fqName; }
    public boolean isRoot() { return fqName.isEmpty(); }
    public boolean isSafe() { return !fqName.contains("<"); }
    public FqName toSafe() { return new FqName(fqName); }
    public Name shortName() { return Name.guessByFirstCharacter(fqName.substring(fqName.lastIndexOf('.') + 1)); }

    @Override public boolean equals(Object o) { return o instanceof FqNameUnsafe f && f.fqName.equals(fqName); }
    @Override public int hashCode() { return fqName.hashCode(); }
    @Override public String toString() { return fqName; }
}
