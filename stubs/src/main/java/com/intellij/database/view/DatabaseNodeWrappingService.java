// Stand-in for the IntelliJ Platform's DatabaseNodeWrappingService: the database view shows elements unwrapped.
package com.intellij.database.view;

import com.intellij.openapi.components.Service;
import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class DatabaseNodeWrappingService {
    /** The node of the database view that shows the element: the element itself. */
    public @NotNull Object unwrap(@NotNull Object element) {
        return element;
    }
}
