// Stand-in for the IntelliJ Platform's generator Element: a field or method as a Velocity template sees it.
package org.jetbrains.java.generate.element;

import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiType;

public abstract class Element {
    private final String name;
    private final PsiType type;
    private boolean notNull;

    protected Element(String name, PsiType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /** What a template writes to read the value: the field name or a getter call. */
    public abstract String getAccessor();

    public String getType() {
        return type == null ? "" : type.getCanonicalText();
    }

    public String getTypeName() {
        return type == null ? "" : type.getPresentableText();
    }

    public boolean isPrimitive() {
        return type instanceof PsiPrimitiveType;
    }

    public boolean isArray() {
        return type instanceof PsiArrayType;
    }

    public boolean isString() {
        return "java.lang.String".equals(getType());
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }
}
