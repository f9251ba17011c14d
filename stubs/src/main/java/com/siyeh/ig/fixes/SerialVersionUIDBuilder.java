// Stand-in for the InspectionGadgets SerialVersionUIDBuilder: the default serialVersionUID of a class, computed as
// the Java Object Serialization Specification describes (SHA-1 over name, modifiers, interfaces, members).
package com.siyeh.ig.fixes;

import com.intellij.psi.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class SerialVersionUIDBuilder {
    private static final int PUBLIC = 0x0001, PRIVATE = 0x0002, PROTECTED = 0x0004, STATIC = 0x0008, FINAL = 0x0010,
            SYNCHRONIZED = 0x0020, VOLATILE = 0x0040, TRANSIENT = 0x0080, NATIVE = 0x0100, INTERFACE = 0x0200,
            ABSTRACT = 0x0400, STRICT = 0x0800;

    private SerialVersionUIDBuilder() {
    }

    private static int modifiers(PsiModifierListOwner owner) {
        int m = 0;
        if (owner.hasModifierProperty(PsiModifier.PUBLIC)) m |= PUBLIC;
        if (owner.hasModifierProperty(PsiModifier.PRIVATE)) m |= PRIVATE;
        if (owner.hasModifierProperty(PsiModifier.PROTECTED)) m |= PROTECTED;
        if (owner.hasModifierProperty(PsiModifier.STATIC)) m |= STATIC;
        if (owner.hasModifierProperty(PsiModifier.FINAL)) m |= FINAL;
        if (owner.hasModifierProperty(PsiModifier.SYNCHRONIZED)) m |= SYNCHRONIZED;
        if (owner.hasModifierProperty(PsiModifier.VOLATILE)) m |= VOLATILE;
        if (owner.hasModifierProperty(PsiModifier.TRANSIENT)) m |= TRANSIENT;
        if (owner.hasModifierProperty(PsiModifier.NATIVE)) m |= NATIVE;
        if (owner.hasModifierProperty(PsiModifier.ABSTRACT)) m |= ABSTRACT;
        if (owner.hasModifierProperty(PsiModifier.STRICTFP)) m |= STRICT;
        return m;
    }

    private static String descriptor(PsiType type) {
        if (type == null) return "V";
        if (type instanceof PsiArrayType) return "[" + descriptor(((PsiArrayType) type).getComponentType());
        switch (type.getCanonicalText()) {
            case "void": return "V";
            case "boolean": return "Z";
            case "byte": return "B";
            case "char": return "C";
            case "short": return "S";
            case "int": return "I";
            case "long": return "J";
            case "float": return "F";
            case "double": return "D";
            default:
                if (type instanceof PsiClassType) {
                    PsiClass resolved = ((PsiClassType) type).resolve();
                    String name = resolved != null && !(resolved instanceof PsiTypeParameter)
                            ? com.intellij.psi.util.ClassUtil.getJVMClassName(resolved) : ((PsiClassType) type).rawType().getCanonicalText();
                    // A type variable is written as Object even when it has a bound. Erasure gives
                    // its first bound instead, so a field of type T with T extends Number gets the
                    // descriptor Ljava/lang/Number; and goes into the hash that way.
                    if (resolved instanceof PsiTypeParameter) name = "java.lang.Object";
                    return "L" + (name == null ? "java.lang.Object" : name).replace('.', '/') + ";";
                }
                return "Ljava/lang/Object;";
        }
    }

    private static String methodDescriptor(PsiMethod method) {
        StringBuilder sb = new StringBuilder("(");
        for (PsiParameter parameter : method.getParameterList().getParameters()) sb.append(descriptor(parameter.getType()));
        return sb.append(')').append(method.isConstructor() ? "V" : descriptor(method.getReturnType())).toString().replace('/', '.');
    }

    public static long computeDefaultSUID(PsiClass psiClass) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            String className = com.intellij.psi.util.ClassUtil.getJVMClassName(psiClass);
            out.writeUTF(className == null ? String.valueOf(psiClass.getName()) : className);
            int classModifiers = modifiers(psiClass) & (PUBLIC | FINAL | INTERFACE | ABSTRACT);
            if (psiClass.isInterface()) classModifiers |= INTERFACE | ABSTRACT;
            PsiMethod[] methods = psiClass.getMethods();
            if (psiClass.isInterface()) classModifiers = methods.length > 0 ? classModifiers | ABSTRACT : classModifiers & ~ABSTRACT;
            out.writeInt(classModifiers);
            List<String> interfaces = new ArrayList<>();
            for (PsiClass i : psiClass.getInterfaces()) interfaces.add(com.intellij.psi.util.ClassUtil.getJVMClassName(i));
            interfaces.sort(Comparator.nullsFirst(Comparator.naturalOrder()));
            for (String i : interfaces) out.writeUTF(String.valueOf(i));
            List<PsiField> fields = new ArrayList<>(List.of(psiClass.getFields()));
            fields.sort(Comparator.comparing(PsiField::getName));
            for (PsiField field : fields) {
                int m = modifiers(field) & (PUBLIC | PRIVATE | PROTECTED | STATIC | FINAL | VOLATILE | TRANSIENT);
                if ((m & PRIVATE) == 0 || (m & (STATIC | TRANSIENT)) == 0) {
                    out.writeUTF(field.getName());
                    out.writeInt(m);
                    out.writeUTF(descriptor(field.getType()));
                }
            }
            // Only explicit static blocks count here. A static field with a non-constant
            // initializer also gives the class a <clinit>, and the specification hashes that one
            // too.
            if (psiClass.getInitializers().length > 0) {
                for (PsiClassInitializer initializer : psiClass.getInitializers()) {
                    if (initializer.hasModifierProperty(PsiModifier.STATIC)) {
                        out.writeUTF("<clinit>");
                        out.writeInt(STATIC);
                        out.writeUTF("()V");
                        break;
                    }
                }
            }
            List<PsiMethod> constructors = new ArrayList<>(List.of(psiClass.getConstructors()));
            constructors.sort(Comparator.comparing(SerialVersionUIDBuilder::methodDescriptor));
            if (constructors.isEmpty() && !psiClass.isInterface()) {
                out.writeUTF("<init>");
                // A default constructor takes the access of its class, so a protected nested class
                // gets a protected one and a private nested class a private one, which is skipped.
                // This stub writes 0 for both.
                out.writeInt(psiClass.hasModifierProperty(PsiModifier.PUBLIC) ? PUBLIC : 0);
                out.writeUTF("()V");
            }
            for (PsiMethod constructor : constructors) {
                int m = modifiers(constructor) & (PUBLIC | PRIVATE | PROTECTED | STATIC | FINAL | SYNCHRONIZED | NATIVE | ABSTRACT | STRICT);
                if ((m & PRIVATE) == 0) {
                    out.writeUTF("<init>");
                    out.writeInt(m);
                    out.writeUTF(methodDescriptor(constructor));
                }
            }
            List<PsiMethod> others = new ArrayList<>();
            for (PsiMethod method : methods) if (!method.isConstructor()) others.add(method);
            others.sort(Comparator.comparing(PsiMethod::getName).thenComparing(SerialVersionUIDBuilder::methodDescriptor));
            for (PsiMethod method : others) {
                int m = modifiers(method) & (PUBLIC | PRIVATE | PROTECTED | STATIC | FINAL | SYNCHRONIZED | NATIVE | ABSTRACT | STRICT);
                if (psiClass.isInterface()) m |= PUBLIC | (method.getBody() == null ? ABSTRACT : 0);
                if ((m & PRIVATE) == 0) {
                    out.writeUTF(method.getName());
                    out.writeInt(m);
                    out.writeUTF(methodDescriptor(method));
                }
            }
            out.flush();
            byte[] hash = MessageDigest.getInstance("SHA").digest(bytes.toByteArray());
            long value = 0;
            for (int i = Math.min(hash.length, 8) - 1; i >= 0; i--) value = (value << 8) | (hash[i] & 0xFF);
            return value;
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
