// Stand-in for the IntelliJ Platform's ClsElementImpl: the base of PSI read off a compiled class (a class file of a
// library jar or of the JDK, read with ASM).
package com.intellij.psi.impl.compiled;

import com.intellij.lang.Language;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiCompiledElement;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypes;
import com.intellij.psi.PsiWildcardType;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.source.PsiImmediateClassType;

import java.util.ArrayList;
import java.util.List;

public abstract class ClsElementImpl extends PsiElementBase implements PsiCompiledElement {
    protected final PsiManager manager;

    protected ClsElementImpl(PsiManager manager) {
        this.manager = manager;
    }

    @Override
    public PsiManager getManager() {
        return manager;
    }

    @Override
    public Language getLanguage() {
        return JavaLanguage.INSTANCE;
    }

    @Override
    public PsiElement getMirror() {
        return null;
    }

    /**
     * isValid is always true in this stub, unlike the IntelliJ Platform, where a compiled element
     * stops being valid once its file is no longer valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isPhysical() {
        return false;
    }

    /** The type parameters a type variable of this element may name, innermost first. */
    List<PsiTypeParameter> typeParameterScope() {
        PsiElement parent = getParent();
        return parent instanceof ClsElementImpl ? ((ClsElementImpl) parent).typeParameterScope() : List.of();
    }

    /** The qualified name of a class of an internal name (a/b/C$D gives a.b.C.D). */
    static String className(String internalName) {
        return internalName.replace('/', '.').replace('$', '.');
    }

    /** The PSI type of a field descriptor or signature. */
    PsiType type(String signature) {
        int[] position = {0};
        return type(signature, position);
    }

    /** The parameter types and the return type (last) of a method descriptor or signature. */
    List<PsiType> methodTypes(String signature) {
        List<PsiType> result = new ArrayList<>();
        int[] position = {0};
        if (signature.charAt(0) == '<') skipTypeParameters(signature, position);
        position[0]++; // (
        while (signature.charAt(position[0]) != ')') result.add(type(signature, position));
        position[0]++;
        result.add(type(signature, position));
        return result;
    }

    private static void skipTypeParameters(String signature, int[] position) {
        int depth = 0;
        do {
            char c = signature.charAt(position[0]++);
            if (c == '<') depth++;
            else if (c == '>') depth--;
        } while (depth > 0);
    }

    PsiType type(String s, int[] position) {
        char c = s.charAt(position[0]++);
        switch (c) {
            case 'Z': return PsiTypes.booleanType();
            case 'B': return PsiTypes.byteType();
            case 'C': return PsiTypes.charType();
            case 'S': return PsiTypes.shortType();
            case 'I': return PsiTypes.intType();
            case 'J': return PsiTypes.longType();
            case 'F': return PsiTypes.floatType();
            case 'D': return PsiTypes.doubleType();
            case 'V': return PsiTypes.voidType();
            case '[': return type(s, position).createArrayType();
            case 'T': {
                int end = s.indexOf(';', position[0]);
                String name = s.substring(position[0], end);
                position[0] = end + 1;
                for (PsiTypeParameter parameter : typeParameterScope()) {
                    if (name.equals(parameter.getName())) return new PsiImmediateClassType(parameter, PsiType.EMPTY_ARRAY);
                }
                return new PsiImmediateClassType(name, getProject());
            }
            case 'L': {
                StringBuilder name = new StringBuilder();
                List<PsiType> arguments = new ArrayList<>();
                while (true) {
                    char d = s.charAt(position[0]++);
                    if (d == ';') break;
                    if (d == '<') {
                        arguments.clear();
                        while (s.charAt(position[0]) != '>') arguments.add(typeArgument(s, position));
                        position[0]++;
                    } else if (d == '.') {
                        name.append('$');
                        arguments.clear();
                    } else {
                        name.append(d);
                    }
                }
                return new PsiImmediateClassType(className(name.toString()), getProject(), arguments.toArray(PsiType.EMPTY_ARRAY));
            }
            default:
                return PsiType.getJavaLangObject(manager, null);
        }
    }

    private PsiType typeArgument(String s, int[] position) {
        char c = s.charAt(position[0]);
        if (c == '*') {
            position[0]++;
            return PsiWildcardType.createUnbounded(manager);
        }
        if (c == '+') {
            position[0]++;
            return PsiWildcardType.createExtends(manager, type(s, position));
        }
        if (c == '-') {
            position[0]++;
            return PsiWildcardType.createSuper(manager, type(s, position));
        }
        return type(s, position);
    }

    /** The type parameters a signature declares (<T:Ljava/lang/Object;U::Ljava/lang/Comparable<TU;>;>...). */
    List<ClsTypeParameterImpl> typeParameters(String signature, ClsElementImpl owner) {
        List<ClsTypeParameterImpl> result = new ArrayList<>();
        if (signature == null || signature.isEmpty() || signature.charAt(0) != '<') return result;
        int[] position = {1};
        List<int[]> bounds = new ArrayList<>();
        while (signature.charAt(position[0]) != '>') {
            int colon = signature.indexOf(':', position[0]);
            String name = signature.substring(position[0], colon);
            position[0] = colon;
            int start = position[0];
            // class bound (may be empty), then interface bounds, each after a ':'
            while (signature.charAt(position[0]) == ':') {
                position[0]++;
                char next = signature.charAt(position[0]);
                if (next == ':') continue;
                skipType(signature, position);
            }
            result.add(new ClsTypeParameterImpl(manager, owner, name, result.size(), signature.substring(start, position[0])));
        }
        return result;
    }

    private static void skipType(String s, int[] position) {
        char c = s.charAt(position[0]++);
        if (c == '[') {
            skipType(s, position);
        } else if (c == 'T') {
            position[0] = s.indexOf(';', position[0]) + 1;
        } else if (c == 'L') {
            int depth = 0;
            while (true) {
                char d = s.charAt(position[0]++);
                if (d == '<') depth++;
                else if (d == '>') depth--;
                else if (d == ';' && depth == 0) break;
            }
        }
    }

    static PsiClass classOf(PsiType type) {
        return type instanceof com.intellij.psi.PsiClassType ? ((com.intellij.psi.PsiClassType) type).resolve() : null;
    }
}
