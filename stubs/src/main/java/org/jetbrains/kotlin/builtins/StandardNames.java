// Stand-in for the Kotlin plug-in's StandardNames: names of the Kotlin built-in classes.
package org.jetbrains.kotlin.builtins;

import org.jetbrains.kotlin.name.FqNameUnsafe;

public final class StandardNames {
    private StandardNames() {}

    public static final class FqNames {
        private FqNames() {}
        public static final FqNameUnsafe _boolean = new FqNameUnsafe("kotlin.Boolean");
        public static final FqNameUnsafe _char = new FqNameUnsafe("kotlin.Char");
        public static final FqNameUnsafe _byte = new FqNameUnsafe("kotlin.Byte");
        public static final FqNameUnsafe _short = new FqNameUnsafe("kotlin.Short");
        public static final FqNameUnsafe _int = new FqNameUnsafe("kotlin.Int");
        public static final FqNameUnsafe _long = new FqNameUnsafe("kotlin.Long");
        public static final FqNameUnsafe _float = new FqNameUnsafe("kotlin.Float");
        public static final FqNameUnsafe _double = new FqNameUnsafe("kotlin.Double");
        public static final FqNameUnsafe unit = new FqNameUnsafe("kotlin.Unit");
        public static final FqNameUnsafe string = new FqNameUnsafe("kotlin.String");
    }
}
