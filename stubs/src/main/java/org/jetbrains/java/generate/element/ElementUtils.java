// Stand-in for the IntelliJ Platform's generator ElementUtils: template elements of fields and methods.
package org.jetbrains.java.generate.element;

import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.util.PropertyUtilBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ElementUtils {
    private ElementUtils() {
    }

    /** Fields (read through their getter when useAccessors and the class has one) and methods, as template elements. */
    public static List<Element> getOnlyAsFieldAndMethodElements(Collection<? extends PsiMember> fields, Collection<? extends PsiMethod> methods,
                                                                boolean useAccessors) {
        List<Element> elements = new ArrayList<>();
        for (PsiMember member : fields) {
            if (member instanceof PsiField) elements.add(fieldElement((PsiField) member, useAccessors));
            else if (member instanceof PsiMethod) elements.add(new MethodElement(member.getName(), ((PsiMethod) member).getReturnType()));
        }
        for (PsiMethod method : methods) elements.add(new MethodElement(method.getName(), method.getReturnType()));
        return elements;
    }

    static FieldElement fieldElement(PsiField field, boolean useAccessors) {
        String accessor = field.getName();
        if (useAccessors && field.getContainingClass() != null) {
            String getter = PropertyUtilBase.suggestGetterName(field.getName(), field.getType());
            if (field.getContainingClass().findMethodsByName(getter, true).length > 0) accessor = getter + "()";
        }
        return new FieldElement(field.getName(), field.getType(), accessor);
    }
}
