// Stand-in for the IntelliJ Platform's JpsElementType: the type of a project-model element.
package org.jetbrains.jps.model;

public interface JpsElementType<P> {
}
