// Stand-in for the IntelliJ Platform's PropertyKind: getter, boolean getter or setter, with the name prefix.
package com.intellij.lang.java.beans;

public enum PropertyKind {
    GETTER("get"), BOOLEAN_GETTER("is"), SETTER("set");

    public final String prefix;

    PropertyKind(String prefix) {
        this.prefix = prefix;
    }
}
