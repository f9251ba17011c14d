package com.telsaria.ampsbb.inspector.impl.bean;

import com.intellij.psi.PsiClass;
import com.telsaria.ampsbb.inspector.SpringInspectorModel;

import org.jetbrains.annotations.Nullable;

/**
 * An inspector model of a class (a bean, a test): class-level groups such as transactions edit it.
 */
public interface PsiClassSpringInspectorModel extends SpringInspectorModel {
    /** The class; null once it is gone. */
    @Nullable
    PsiClass getPsiClass();
}
