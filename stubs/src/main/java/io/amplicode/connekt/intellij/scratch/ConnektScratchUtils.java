// Stand-in for the Connekt HTTP client plug-in's ConnektScratchUtils: the scratch root type of Connekt scripts.
package io.amplicode.connekt.intellij.scratch;

import com.intellij.ide.scratch.RootType;
import org.jetbrains.annotations.NotNull;

public final class ConnektScratchUtils {
    public static final RootType rootType = new RootType("connekt", "Connekt") {};

    private ConnektScratchUtils() {}

    public static @NotNull RootType getRootType() { return rootType; }
}
