// Stand-in for the IntelliJ Platform's MethodElement: a getter as a Velocity template sees it.
package org.jetbrains.java.generate.element;

import com.intellij.psi.PsiType;

public class MethodElement extends Element {
    public MethodElement(String name, PsiType type) {
        super(name, type);
    }

    @Override
    public String getAccessor() {
        return getName() + "()";
    }
}
