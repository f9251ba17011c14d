// Stand-in for the IntelliJ Platform's PersistentAttribute: an attribute of a persistent entity.
package com.intellij.persistence.model;

public interface PersistentAttribute {
}
