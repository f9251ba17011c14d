// Stand-in for the IntelliJ Platform's OrderEnumerator: walks a module's dependencies (and, recursively, theirs) for their roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.Set;

public class OrderEnumerator {
    private final Module module;
    private boolean recursive;

    OrderEnumerator(@NotNull Module module) {
        this.module = module;
    }

    public @NotNull OrderEnumerator recursively() {
        recursive = true;
        return this;
    }

    /** The stand-in's module dependencies are all exported. */
    public @NotNull OrderEnumerator exportedOnly() {
        return this;
    }

    /** The stand-in's modules have no SDK entry: nothing to leave out. */
    public @NotNull OrderEnumerator withoutSdk() {
        return this;
    }

    public @NotNull OrderRootsEnumerator sources() {
        return new OrderRootsEnumerator(this);
    }

    /** The module, then the modules it depends on (all of them when recursive). */
    Set<Module> modules() {
        Set<Module> result = new LinkedHashSet<>();
        collect(module, result, true);
        return result;
    }

    private void collect(Module current, Set<Module> result, boolean first) {
        if (!result.add(current) || (!first && !recursive)) return;
        for (Module dependency : ModuleRootManager.getInstance(current).getDependencies()) {
            collect(dependency, result, false);
        }
    }
}
