/*
 * Represents an enum class through a smart pointer, answering names, qualified name and constants
 * from the current class. Constants come from the project's EnumCacheProvider; the name getters
 * fall back to an empty package or the error.NonExistentClass placeholder when the pointer no
 * longer resolves, whereas getPsiClass throws.
 */
package com.telsaria.ampjpb.model;

import com.telsaria.ampjpb.util.EntityUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.ClassUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SimpleEnumPsiType extends EnumType {

    protected SmartPsiElementPointer<PsiClass> psiClassPointer;
    private final EnumCacheProvider cacheProvider;

    public SimpleEnumPsiType(PsiClass psiClass) {
        this.psiClassPointer = EntityUtil.ra(
                () -> SmartPointerManager.getInstance(psiClass.getProject()).createSmartPsiElementPointer(psiClass)
        );

        cacheProvider = EnumCacheProvider.getInstance(psiClass.getProject());
    }

    @NotNull
    public static SimpleEnumPsiType getInstance(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> new SimpleEnumPsiType(psiClass));
    }

    @Override
    public String getPackageName() {
        if (isValid()) {
            return EntityUtil.ra(() -> {
                String qualifiedName = getPsiClass().getQualifiedName();
                return ClassUtil.extractPackageName(qualifiedName);
            });
        }
        return "";
    }

    @Override
    public String getClassName() {
        if (isValid()) {
            return EntityUtil.ra(() -> getPsiClass().getName());
        }
        return "error.NonExistentClass";
    }

    @Override
    public List<EnumType.Value> getValues() {
        return cacheProvider.getValues(getPsiClass());
    }

    /**
     * Linear scan over getValues comparing names exactly; null when no constant matches, and name
     * must be non-null since equals is called on it.
     */
    @Override
    public EnumType.Value getValue(String name) {
        for (EnumType.Value value : getValues()) {
            if (name.equals(value.getName())) {
                return value;
            }
        }

        return null;
    }

    @Override
    public String getFqn() {
        if (isValid()) {
            return EntityUtil.ra(() -> getPsiClass().getQualifiedName());
        }
        return "error.NonExistentClass";
    }

    @Override
    public String getLabel() {
        return getClassName();
    }

    /**
     * Returns the pointer target directly with no class resolver step, and throws an
     * IllegalStateException without a message when the class is gone.
     */
    public @NotNull PsiClass getPsiClass() {
        PsiClass psiClass = EntityUtil.ra(psiClassPointer::getElement);
        if (psiClass == null) {
            throw new IllegalStateException();
        }
        return psiClass;
    }

    /**
     * The name getters call this before touching getPsiClass, so they never reach its exception.
     */
    @Override
    public boolean isValid() {
        return EntityUtil.ra(psiClassPointer::getElement) != null;
    }
}
