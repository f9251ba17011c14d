// Stand-in for the IntelliJ Platform's FieldElement: a field as a Velocity template sees it.
package org.jetbrains.java.generate.element;

import com.intellij.psi.PsiType;

public class FieldElement extends Element {
    private final String accessor;

    public FieldElement(String name, PsiType type, String accessor) {
        super(name, type);
        this.accessor = accessor;
    }

    @Override
    public String getAccessor() {
        return accessor;
    }
}
