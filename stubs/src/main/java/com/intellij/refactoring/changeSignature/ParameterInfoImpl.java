// Stand-in for the IntelliJ Platform's ParameterInfoImpl: one parameter of a changed Java signature (its old index, or -1 for
// a new one, its name, type and the default value given at existing calls).
package com.intellij.refactoring.changeSignature;

import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.refactoring.util.CanonicalTypes;

public class ParameterInfoImpl {
    public static final int NEW_PARAMETER = -1;

    public int oldParameterIndex;
    private String name = "";
    private CanonicalTypes.Type myType;
    private String defaultValue = "";

    public ParameterInfoImpl(int oldParameterIndex) {
        this.oldParameterIndex = oldParameterIndex;
    }

    public ParameterInfoImpl(int oldParameterIndex, String name, PsiType type) {
        this(oldParameterIndex);
        withName(name).withType(type);
    }

    public static ParameterInfoImpl createNew() {
        return new ParameterInfoImpl(NEW_PARAMETER);
    }

    public static ParameterInfoImpl[] fromMethod(PsiMethod method) {
        PsiParameter[] parameters = method.getParameterList().getParameters();
        ParameterInfoImpl[] infos = new ParameterInfoImpl[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            infos[i] = new ParameterInfoImpl(i, parameters[i].getName(), parameters[i].getType());
        }
        return infos;
    }

    public ParameterInfoImpl withName(String name) {
        this.name = name;
        return this;
    }

    public ParameterInfoImpl withType(PsiType type) {
        this.myType = CanonicalTypes.createTypeWrapper(type);
        return this;
    }

    public ParameterInfoImpl withDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public int getOldIndex() {
        return oldParameterIndex;
    }

    public boolean isNew() {
        return oldParameterIndex < 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CanonicalTypes.Type getTypeWrapper() {
        return myType;
    }

    public String getTypeText() {
        return myType == null ? "" : myType.getTypeText();
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
