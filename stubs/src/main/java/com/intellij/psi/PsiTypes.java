// Stand-in for the IntelliJ Platform's PsiTypes: the primitive types and the null type.
package com.intellij.psi;

import java.util.Map;

public final class PsiTypes {
    private static final PsiPrimitiveType BYTE = new PsiPrimitiveType("byte");
    private static final PsiPrimitiveType CHAR = new PsiPrimitiveType("char");
    private static final PsiPrimitiveType DOUBLE = new PsiPrimitiveType("double");
    private static final PsiPrimitiveType FLOAT = new PsiPrimitiveType("float");
    private static final PsiPrimitiveType LONG = new PsiPrimitiveType("long");
    private static final PsiPrimitiveType INT = new PsiPrimitiveType("int");
    private static final PsiPrimitiveType SHORT = new PsiPrimitiveType("short");
    private static final PsiPrimitiveType BOOLEAN = new PsiPrimitiveType("boolean");
    private static final PsiPrimitiveType VOID = new PsiPrimitiveType("void");
    private static final PsiPrimitiveType NULL = new PsiPrimitiveType("null");
    private static final Map<String, PsiPrimitiveType> BY_NAME = Map.of("byte", BYTE, "char", CHAR, "double", DOUBLE,
            "float", FLOAT, "long", LONG, "int", INT, "short", SHORT, "boolean", BOOLEAN, "void", VOID);

    private PsiTypes() {
    }

    public static PsiPrimitiveType byteType() { return BYTE; }

    public static PsiPrimitiveType charType() { return CHAR; }

    public static PsiPrimitiveType doubleType() { return DOUBLE; }

    public static PsiPrimitiveType floatType() { return FLOAT; }

    public static PsiPrimitiveType longType() { return LONG; }

    public static PsiPrimitiveType intType() { return INT; }

    public static PsiPrimitiveType shortType() { return SHORT; }

    public static PsiPrimitiveType booleanType() { return BOOLEAN; }

    public static PsiPrimitiveType voidType() { return VOID; }

    public static PsiPrimitiveType nullType() { return NULL; }

    /** The primitive type of a keyword, or null. */
    static PsiPrimitiveType byName(String name) {
        return BY_NAME.get(name);
    }
}
