// Stand-in for the IntelliJ Platform's ClsModifierListImpl: the modifiers and annotations of a compiled member.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AnnotationNode;

import java.util.ArrayList;
import java.util.List;

public class ClsModifierListImpl extends ClsElementImpl implements PsiModifierList {
    /** Not a class-file flag: marks an interface method with a body. */
    static final int DEFAULT_METHOD = 0x10000;

    private final PsiElement owner;
    private final int access;
    private final List<AnnotationNode> visible;
    private final List<AnnotationNode> invisible;

    ClsModifierListImpl(PsiManager manager, PsiElement owner, int access, List<AnnotationNode> visible, List<AnnotationNode> invisible) {
        super(manager);
        this.owner = owner;
        this.access = access;
        this.visible = visible;
        this.invisible = invisible;
    }

    @Override
    public PsiElement getParent() {
        return owner;
    }

    @Override
    public boolean hasModifierProperty(String name) {
        // Only the access flags decide the answer here, unlike the IntelliJ Platform, whose
        // hasModifierProperty also reports implicit modifiers, such as public and abstract on an
        // interface's abstract methods.
        return hasExplicitModifier(name);
    }

    @Override
    public boolean hasExplicitModifier(String name) {
        switch (name) {
            case PsiModifier.PUBLIC: return (access & Opcodes.ACC_PUBLIC) != 0;
            case PsiModifier.PROTECTED: return (access & Opcodes.ACC_PROTECTED) != 0;
            case PsiModifier.PRIVATE: return (access & Opcodes.ACC_PRIVATE) != 0;
            case PsiModifier.PACKAGE_LOCAL: return (access & (Opcodes.ACC_PUBLIC | Opcodes.ACC_PROTECTED | Opcodes.ACC_PRIVATE)) == 0;
            case PsiModifier.STATIC: return (access & Opcodes.ACC_STATIC) != 0;
            case PsiModifier.ABSTRACT: return (access & Opcodes.ACC_ABSTRACT) != 0;
            case PsiModifier.FINAL: return (access & Opcodes.ACC_FINAL) != 0;
            case PsiModifier.NATIVE: return (access & Opcodes.ACC_NATIVE) != 0;
            case PsiModifier.SYNCHRONIZED: return (access & Opcodes.ACC_SYNCHRONIZED) != 0 && !(owner instanceof ClsClassImpl);
            case PsiModifier.TRANSIENT: return (access & Opcodes.ACC_TRANSIENT) != 0 && !(owner instanceof ClsMethodImpl);
            case PsiModifier.VOLATILE: return (access & Opcodes.ACC_VOLATILE) != 0 && !(owner instanceof ClsMethodImpl);
            case PsiModifier.DEFAULT: return (access & DEFAULT_METHOD) != 0;
            default: return false;
        }
    }

    @Override
    public void setModifierProperty(String name, boolean value) {
        // This stub throws UnsupportedOperationException, where the IntelliJ Platform's compiled
        // elements throw IncorrectOperationException.
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    @Override
    public PsiAnnotation[] getAnnotations() {
        List<PsiAnnotation> result = new ArrayList<>();
        if (visible != null) for (AnnotationNode a : visible) result.add(new ClsAnnotationImpl(manager, this, a));
        if (invisible != null) for (AnnotationNode a : invisible) result.add(new ClsAnnotationImpl(manager, this, a));
        return result.toArray(PsiAnnotation.EMPTY_ARRAY);
    }

    @Override
    public PsiAnnotation addAnnotation(String qualifiedName) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }
}
