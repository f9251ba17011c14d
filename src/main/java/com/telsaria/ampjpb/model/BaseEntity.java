/*
 * Adds no state or behaviour to the PSI-backed entity; only its type marks it as coming from a
 * library.
 */
package com.telsaria.ampjpb.model;

import com.intellij.psi.PsiClass;
import org.jetbrains.annotations.NotNull;

/**
 * An entity class found in a library (read-only), e.g. a base class a project entity extends.
 */
public class BaseEntity extends EntityPsi {
    public BaseEntity(@NotNull PsiClass psiClass) {
        super(psiClass);
    }
}
