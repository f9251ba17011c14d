// Stand-in for the Kotlin plug-in's ClassId: a class named by its package and its relative class name.
package org.jetbrains.kotlin.name;

public final class ClassId {
    private final FqName packageFqName;
    private final FqName relativeClassName;
    private final boolean local;

    public ClassId(FqName packageFqName, FqName relativeClassName, boolean local) {
        this.packageFqName = packageFqName;
        this.relativeClassName = relativeClassName;
        this.local = local;
    }

    public ClassId(FqName packageFqName, Name topLevelName) { this(packageFqName, FqName.topLevel(topLevelName), false); }

    public static ClassId topLevel(FqName fqName) { return new ClassId(fqName.isRoot() ? FqName.ROOT : fqName.parent(), fqName.shortName()); }

    /** Reads "a/b/C.D": the package is separated by slashes, nested classes by dots. */
    public static ClassId fromString(String string, boolean isLocal) {
        int slash = string.lastIndexOf('/');
        String pkg = slash < 0 ? "" : string.substring(0, slash).replace('/', '.');
        String cls = slash < 0 ? string : string.substring(slash + 1);
        return new ClassId(new FqName(pkg), new FqName(cls), isLocal);
    }

    public static ClassId fromString(String string) { return fromString(string, false); }

    public FqName getPackageFqName() { return packageFqName; }
    public FqName getRelativeClassName() { return relativeClassName; }
    public Name getShortClassName() { return relativeClassName.shortName(); }
    public boolean isLocal() { return local; }

    public String asFqNameString() { return asSingleFqName().asString(); }

    public FqName asSingleFqName() {
        return packageFqName.isRoot() ? relativeClassName : new FqName(packageFqName.asString() + "." + relativeClassName.asString());
    }

    public String asString() {
        return packageFqName.isRoot() ? relativeClassName.asString() : packageFqName.asString().replace('.', '/') + "/" + relativeClassName.asString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof ClassId c && c.packageFqName.equals(packageFqName) && c.relativeClassName.equals(relativeClassName) && c.local == local;
    }
    @Override public int hashCode() { return 31 * packageFqName.hashCode() + relativeClassName.hashCode(); }
    @Override public String toString() { return asString(); }
}
