// Stand-in for the IntelliJ Platform's ClsMethodImpl: a method or constructor of a compiled class, with its type
// parameters, parameter and return types, annotations and (in an annotation type) default value.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiAnnotationMethod;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiDocCommentBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeParameterList;
import com.intellij.psi.impl.source.ClassMembers;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodNode;

import java.util.ArrayList;
import java.util.List;

public class ClsMethodImpl extends ClsElementImpl implements PsiAnnotationMethod {
    private final ClsClassImpl owner;
    final MethodNode method;
    private volatile List<ClsTypeParameterImpl> typeParameters;
    private volatile List<PsiType> types;

    ClsMethodImpl(PsiManager manager, ClsClassImpl owner, MethodNode method) {
        super(manager);
        this.owner = owner;
        this.method = method;
    }

    @Override
    public String getName() {
        return isConstructor() ? owner.getName() : method.name;
    }

    @Override
    public PsiElement setName(String name) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    /**
     * Gives null in this stub, unlike the IntelliJ Platform, where a compiled method has a name
     * identifier element.
     */
    @Override
    public PsiIdentifier getNameIdentifier() {
        return null;
    }

    @Override
    public PsiClass getContainingClass() {
        return owner;
    }

    @Override
    public PsiElement getParent() {
        return owner;
    }

    @Override
    List<PsiTypeParameter> typeParameterScope() {
        List<PsiTypeParameter> result = new ArrayList<>(typeParameters());
        result.addAll(owner.typeParameterScope());
        return result;
    }

    private List<ClsTypeParameterImpl> typeParameters() {
        if (typeParameters == null) typeParameters = typeParameters(method.signature, this);
        return typeParameters;
    }

    /** Parameter types, then the return type; a signature that does not match the descriptor is not used. */
    List<PsiType> types() {
        if (types == null) {
            List<PsiType> byDescriptor = methodTypes(method.desc);
            List<PsiType> result = byDescriptor;
            if (method.signature != null) {
                try {
                    List<PsiType> bySignature = methodTypes(method.signature);
                    if (bySignature.size() == byDescriptor.size()) result = bySignature;
                } catch (RuntimeException ignored) {
                    // an unreadable signature: the erased types
                }
            }
            types = result;
        }
        return types;
    }

    @Override
    public PsiModifierList getModifierList() {
        int access = method.access;
        if (owner.isInterface() && (access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_STATIC | Opcodes.ACC_PRIVATE)) == 0) {
            access |= ClsModifierListImpl.DEFAULT_METHOD;
        }
        return new ClsModifierListImpl(manager, this, access, method.visibleAnnotations, method.invisibleAnnotations);
    }

    @Override
    public PsiType getReturnType() {
        if (isConstructor()) return null;
        List<PsiType> all = types();
        return all.get(all.size() - 1);
    }

    @Override
    public PsiTypeElement getReturnTypeElement() {
        PsiType type = getReturnType();
        return type == null ? null : new ClsTypeElementImpl(manager, this, type);
    }

    @Override
    public PsiParameterList getParameterList() {
        return new ParameterList(manager, this);
    }

    private static final class ParameterList extends ClsElementImpl implements PsiParameterList {
        private final ClsMethodImpl method;

        ParameterList(PsiManager manager, ClsMethodImpl method) {
            super(manager);
            this.method = method;
        }

        @Override
        public PsiElement getParent() {
            return method;
        }

        @Override
        public PsiParameter[] getParameters() {
            List<PsiType> types = method.types();
            MethodNode node = method.method;
            List<PsiParameter> result = new ArrayList<>();
            // Parameters the compiler adds ahead of the written ones (an inner class's outer instance, an enum's
            // name and ordinal) have no annotations slot of their own: the annotations are for the last ones.
            int annotated = node.visibleParameterAnnotations != null ? node.visibleParameterAnnotations.length
                    : node.invisibleParameterAnnotations != null ? node.invisibleParameterAnnotations.length : types.size() - 1;
            int shift = Math.max(0, types.size() - 1 - annotated);
            for (int i = 0; i < types.size() - 1; i++) {
                String name = node.parameters != null && i < node.parameters.size() && node.parameters.get(i).name != null
                        ? node.parameters.get(i).name : localName(node, i);
                boolean varArgs = i == types.size() - 2 && (node.access & Opcodes.ACC_VARARGS) != 0;
                result.add(new ClsParameterImpl(manager, this, name, types.get(i), varArgs,
                        annotations(node.visibleParameterAnnotations, i - shift), annotations(node.invisibleParameterAnnotations, i - shift)));
            }
            return result.toArray(PsiParameter.EMPTY_ARRAY);
        }

        /** The name the local variable table gives the parameter's slot (after 'this' in an instance method), else argN. */
        private static String localName(MethodNode node, int index) {
            Type[] arguments = Type.getArgumentTypes(node.desc);
            int slot = (node.access & Opcodes.ACC_STATIC) != 0 ? 0 : 1;
            for (int i = 0; i < index; i++) slot += arguments[i].getSize();
            if (node.localVariables != null) {
                for (LocalVariableNode variable : node.localVariables) if (variable.index == slot) return variable.name;
            }
            return "arg" + index;
        }

        private static List<AnnotationNode> annotations(List<AnnotationNode>[] all, int index) {
            return all == null || index < 0 || index >= all.length ? null : all[index];
        }
    }

    @Override
    public PsiReferenceList getThrowsList() {
        List<PsiClassType> thrown = new ArrayList<>();
        for (String exception : method.exceptions) thrown.add((PsiClassType) type("L" + exception + ";"));
        return new ClsReferenceListImpl(manager, this, thrown.toArray(PsiClassType.EMPTY_ARRAY));
    }

    @Override
    public PsiCodeBlock getBody() {
        return null;
    }

    @Override
    public boolean isConstructor() {
        return "<init>".equals(method.name);
    }

    @Override
    public boolean isVarArgs() {
        return (method.access & Opcodes.ACC_VARARGS) != 0;
    }

    @Override
    public PsiMethod[] findSuperMethods() {
        return ClassMembers.superMethods(this);
    }

    /**
     * Keeps at most one method, the last that findSuperMethods lists. The IntelliJ Platform can
     * return several deepest super methods, for example when one method overrides methods of two
     * unrelated interfaces.
     */
    @Override
    public PsiMethod[] findDeepestSuperMethods() {
        PsiMethod[] supers = findSuperMethods();
        return supers.length == 0 ? supers : new PsiMethod[]{supers[supers.length - 1]};
    }

    @Override
    public PsiDocCommentBase getDocComment() {
        return null;
    }

    @Override
    public PsiTypeParameterList getTypeParameterList() {
        return new ClsTypeParameterListImpl(manager, this, typeParameters());
    }

    /** An annotation attribute's default value. */
    @Override
    public PsiAnnotationMemberValue getDefaultValue() {
        return method.annotationDefault == null ? null : ClsAnnotationImpl.value(manager, this, method.annotationDefault);
    }

    @Override
    public String toString() {
        return "PsiMethod:" + getName();
    }
}
