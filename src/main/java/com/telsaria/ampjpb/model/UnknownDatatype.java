/*
 * Represents a datatype known only by name, holding a package and class name and deriving its
 * fully qualified name and label from them.
 */
package com.telsaria.ampjpb.model;

import com.telsaria.ampjpb.util.NamingUtil;
import com.intellij.psi.util.ClassUtil;

public class UnknownDatatype implements Datatype {

    private final String packageName;
    private final String className;

    public UnknownDatatype(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    /**
     * Splits a qualified name into package and simple class name; a null name gives an empty
     * package and the class name "<unknown>".
     */
    public UnknownDatatype(String qualifiedName) {
        this(qualifiedName == null ? "" : ClassUtil.extractPackageName(qualifiedName),
                qualifiedName == null ? "<unknown>" : ClassUtil.extractClassName(qualifiedName));
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getFqn() {
        return NamingUtil.concatPackageNames(getPackageName(), getClassName());
    }

    /**
     * The label is the simple class name, without the package.
     */
    @Override
    public String getLabel() {
        return className;
    }

    @Override
    public String toString() {
        return getFqn();
    }
}
