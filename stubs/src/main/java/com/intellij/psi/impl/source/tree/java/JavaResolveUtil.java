// Part of the PSI stand-in: resolves Java names (classes through imports, packages and nesting; variables; methods).
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiDeclarationStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiImportStatement;
import com.intellij.psi.PsiImportStaticStatement;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiLambdaExpression;
import com.intellij.psi.PsiLocalVariable;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterListOwner;
import com.intellij.psi.PsiStatement;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeParameterListOwner;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.search.GlobalSearchScope;

public final class JavaResolveUtil {
    private JavaResolveUtil() {
    }

    public static PsiClass findClass(PsiElement context, String qualifiedName) {
        if (qualifiedName == null || qualifiedName.isEmpty()) return null;
        return JavaPsiFacade.getInstance(context.getProject()).findClass(qualifiedName, GlobalSearchScope.allScope(context.getProject()));
    }

    /** The class a (possibly qualified) name denotes at a place in a Java file. */
    public static PsiClass resolveClass(String name, PsiElement context) {
        if (name == null || name.isEmpty() || context == null) return null;
        int dot = name.indexOf('.');
        if (dot > 0) {
            PsiClass outer = resolveClass(name.substring(0, dot), context);
            if (outer != null) {
                PsiClass current = outer;
                for (String part : name.substring(dot + 1).split("\\.")) {
                    current = current == null ? null : current.findInnerClassByName(part, true);
                }
                if (current != null) return current;
            }
            return findQualified(context, name);
        }
        PsiElement previous = null;
        for (PsiElement e = context; e != null; previous = e, e = up(e)) {
            if (e instanceof PsiTypeParameterListOwner) {
                for (PsiTypeParameter parameter : ((PsiTypeParameterListOwner) e).getTypeParameters()) {
                    if (name.equals(parameter.getName())) return parameter;
                }
            }
            if (e instanceof PsiClass) {
                if (name.equals(((PsiClass) e).getName()) && !(e instanceof PsiTypeParameter)) return (PsiClass) e;
                boolean inHeader = previous instanceof com.intellij.psi.PsiReferenceList || previous instanceof com.intellij.psi.PsiModifierList
                        || previous instanceof com.intellij.psi.PsiTypeParameterList;
                PsiClass inner = ((PsiClass) e).findInnerClassByName(name, !inHeader);
                if (inner != null) return inner;
            }
        }
        PsiJavaFile javaFile = javaFileOf(context);
        if (javaFile != null) {
            for (PsiClass top : javaFile.getClasses()) {
                if (name.equals(top.getName())) return top;
            }
            PsiImportList imports = javaFile.getImportList();
            if (imports != null) {
                for (PsiImportStatement statement : imports.getImportStatements()) {
                    String imported = statement.getQualifiedName();
                    if (!statement.isOnDemand() && imported != null && (imported.equals(name) || imported.endsWith("." + name))) {
                        PsiClass found = findQualified(context, imported);
                        if (found != null) return found;
                    }
                }
            }
            String pkg = javaFile.getPackageName();
            PsiClass samePackage = findClass(context, pkg == null || pkg.isEmpty() ? name : pkg + "." + name);
            if (samePackage != null) return samePackage;
            if (imports != null) {
                for (PsiImportStatement statement : imports.getImportStatements()) {
                    if (statement.isOnDemand() && statement.getQualifiedName() != null) {
                        PsiClass found = findQualified(context, statement.getQualifiedName() + "." + name);
                        if (found != null) return found;
                    }
                }
            }
        }
        // java.lang is tried last, after the on-demand imports. Java treats java.lang as one more
        // on-demand import, so a name found in both is an ambiguity error there, while here the
        // on-demand import wins.
        return findClass(context, "java.lang." + name);
    }

    /** A qualified name where a nested class may be written with dots: a.b.Outer.Inner. */
    private static PsiClass findQualified(PsiElement context, String qualifiedName) {
        PsiClass found = findClass(context, qualifiedName);
        if (found != null) return found;
        int dot = qualifiedName.lastIndexOf('.');
        if (dot <= 0) return null;
        PsiClass outer = findQualified(context, qualifiedName.substring(0, dot));
        return outer == null ? null : outer.findInnerClassByName(qualifiedName.substring(dot + 1), false);
    }

    /** The qualified name a class name stands for, resolved or read off the imports. */
    public static String qualifiedNameOf(String name, PsiElement context) {
        PsiClass resolved = resolveClass(name, context);
        if (resolved != null) {
            if (resolved instanceof PsiTypeParameter) return resolved.getName();
            if (resolved.getQualifiedName() != null) return resolved.getQualifiedName();
        }
        if (name.contains(".")) return name;
        PsiJavaFile file = context == null ? null : javaFileOf(context);
        if (file != null && file.getImportList() != null) {
            for (PsiImportStatement statement : file.getImportList().getImportStatements()) {
                String imported = statement.getQualifiedName();
                if (!statement.isOnDemand() && imported != null && imported.endsWith("." + name)) return imported;
            }
        }
        if (JdkClasses.exists("java.lang." + name)) return "java.lang." + name;
        if (file != null && file.getImportList() != null) {
            String onlyLibraryPackage = null;
            int libraryPackages = 0;
            for (PsiImportStatement statement : file.getImportList().getImportStatements()) {
                if (!statement.isOnDemand() || statement.getQualifiedName() == null) continue;
                if (JdkClasses.exists(statement.getQualifiedName() + "." + name)) return statement.getQualifiedName() + "." + name;
                if (!statement.getQualifiedName().startsWith("java.")) {
                    libraryPackages++;
                    onlyLibraryPackage = statement.getQualifiedName();
                }
            }
            // a class outside the project and the JDK: with a single on-demand import of another package, it comes from there
            if (libraryPackages == 1 && Character.isUpperCase(name.charAt(0))) return onlyLibraryPackage + "." + name;
        }
        return name;
    }

    /** The variable, field or class a simple name in an expression denotes. */
    public static PsiElement resolveName(String name, PsiElement place) {
        PsiElement previous = place;
        for (PsiElement e = up(place); e != null; previous = e, e = up(e)) {
            // Only code blocks are searched for locals. Variables declared in a for header, a
            // catch clause, a try resource or a pattern are therefore not found, though Java puts
            // them in scope.
            if (e instanceof PsiCodeBlock) {
                for (PsiStatement statement : ((PsiCodeBlock) e).getStatements()) {
                    // The scan stops at the statement that holds the reference. So in int a = 1, b
                    // = a; the earlier a is not found here, though Java puts it in scope.
                    if (statement == previous) break;
                    if (statement instanceof PsiDeclarationStatement) {
                        for (PsiElement declared : ((PsiDeclarationStatement) statement).getDeclaredElements()) {
                            if (declared instanceof PsiLocalVariable && name.equals(((PsiLocalVariable) declared).getName())) return declared;
                        }
                    }
                }
            }
            if (e instanceof PsiParameterListOwner && ((PsiParameterListOwner) e).getParameterList() != null) {
                for (PsiParameter parameter : ((PsiParameterListOwner) e).getParameterList().getParameters()) {
                    if (name.equals(parameter.getName())) return parameter;
                }
            }
            if (e instanceof PsiClass) {
                PsiField field = ((PsiClass) e).findFieldByName(name, true);
                if (field != null) return field;
            }
        }
        PsiJavaFile file = javaFileOf(place);
        if (file != null && file.getImportList() != null) {
            for (PsiImportStaticStatement statement : file.getImportList().getImportStaticStatements()) {
                if (statement.isOnDemand() || name.equals(statement.getReferenceName())) {
                    PsiClass target = statement.resolveTargetClass();
                    PsiField field = target == null ? null : target.findFieldByName(name, true);
                    if (field != null) return field;
                }
            }
        }
        return resolveClass(name, place);
    }

    /** The member a qualified name denotes: a field of the qualifier's class or type, or a nested class. */
    public static PsiElement resolveMember(PsiExpression qualifier, String name) {
        PsiClass target = classOfQualifier(qualifier);
        if (target == null) return null;
        PsiField field = target.findFieldByName(name, true);
        if (field != null) return field;
        return target.findInnerClassByName(name, true);
    }

    public static PsiClass classOfQualifier(PsiExpression qualifier) {
        if (qualifier instanceof com.intellij.psi.PsiReferenceExpression) {
            PsiElement resolved = ((com.intellij.psi.PsiReferenceExpression) qualifier).resolve();
            if (resolved instanceof PsiClass) return (PsiClass) resolved;
            if (resolved instanceof PsiVariable) return classOf(((PsiVariable) resolved).getType());
        }
        return qualifier == null ? null : classOf(qualifier.getType());
    }

    public static PsiClass classOf(PsiType type) {
        return type instanceof PsiClassType ? ((PsiClassType) type).resolve() : null;
    }

    /** The method a call denotes: by name and number of arguments, in the qualifier's class or the enclosing classes. */
    public static PsiMethod resolveMethod(PsiExpression qualifier, String name, int argumentCount, PsiElement place) {
        if (qualifier != null) {
            // With a qualifier, only the qualifier's class and what it inherits are searched,
            // never the enclosing classes or static imports.
            return pick(classOfQualifier(qualifier), name, argumentCount, place);
        }
        for (PsiElement e = place; e != null; e = up(e)) {
            if (e instanceof PsiClass) {
                PsiMethod method = pick((PsiClass) e, name, argumentCount, place);
                if (method != null) return method;
            }
        }
        PsiJavaFile file = javaFileOf(place);
        if (file != null && file.getImportList() != null) {
            for (PsiImportStaticStatement statement : file.getImportList().getImportStaticStatements()) {
                if (statement.isOnDemand() || name.equals(statement.getReferenceName())) {
                    PsiMethod method = pick(statement.resolveTargetClass(), name, argumentCount, place);
                    if (method != null) return method;
                }
            }
        }
        return null;
    }

    /** The method of that name taking that many arguments; among overloads, the one whose parameters take the arguments' types. */
    private static PsiMethod pick(PsiClass aClass, String name, int argumentCount, PsiElement place) {
        if (aClass == null) return null;
        PsiMethod any = null, first = null;
        com.intellij.psi.PsiExpressionList arguments = place instanceof com.intellij.psi.PsiCall ? ((com.intellij.psi.PsiCall) place).getArgumentList() : null;
        for (PsiMethod method : aClass.findMethodsByName(name, true)) {
            int count = method.getParameterList().getParametersCount();
            // Overloads are chosen only by argument count and by whether argument types are
            // assignable, not by Java's most-specific-method rules. If no method takes that many
            // arguments, the first method of that name is still returned, where Java finds no
            // applicable method.
            if (count == argumentCount || method.isVarArgs() && argumentCount >= count - 1) {
                if (arguments == null || accepts(method, arguments.getExpressions())) return method;
                if (first == null) first = method;
            }
            if (any == null) any = method;
        }
        return first != null ? first : any;
    }

    /** Whether each argument of a known type fits its parameter (a vararg's component type for the rest). */
    private static boolean accepts(PsiMethod method, com.intellij.psi.PsiExpression[] arguments) {
        com.intellij.psi.PsiParameter[] parameters = method.getParameterList().getParameters();
        for (int i = 0; i < arguments.length && parameters.length > 0; i++) {
            com.intellij.psi.PsiType type = parameters[Math.min(i, parameters.length - 1)].getType();
            if (i >= parameters.length - 1 && method.isVarArgs() && type instanceof com.intellij.psi.PsiArrayType
                    && !(arguments.length == parameters.length && arguments[i].getType() instanceof com.intellij.psi.PsiArrayType)) {
                type = ((com.intellij.psi.PsiArrayType) type).getComponentType();
            }
            // Lambda arguments, and arguments whose type comes back null, are taken to fit any
            // parameter.
            com.intellij.psi.PsiType argument = arguments[i] instanceof com.intellij.psi.PsiLambdaExpression ? null : arguments[i].getType();
            if (argument != null && !type.isAssignableFrom(argument)) return false;
        }
        return true;
    }

    /** The element whose scope encloses this one: the parent, or for a file made from text the place it was made for. */
    static PsiElement up(PsiElement e) {
        return e.getContext();
    }

    /** The Java file whose imports apply at a place, through files made from text. */
    static PsiJavaFile javaFileOf(PsiElement place) {
        PsiFile file = place.getContainingFile();
        while (file != null && file.getContext() != null && file.getContext().getContainingFile() != file) {
            file = file.getContext().getContainingFile();
        }
        return file instanceof PsiJavaFile ? (PsiJavaFile) file : null;
    }
}
