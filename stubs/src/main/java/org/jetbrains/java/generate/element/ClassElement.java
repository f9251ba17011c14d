// Stand-in for the IntelliJ Platform's ClassElement: the class being generated into, as a Velocity template sees it.
package org.jetbrains.java.generate.element;

public class ClassElement {
    private final String name;
    private final String qualifiedName;

    public ClassElement(String name, String qualifiedName) {
        this.name = name;
        this.qualifiedName = qualifiedName;
    }

    public String getName() {
        return name;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }
}
