/*
 * Combo box editor whose autocomplete list comes from the current row. If the row implements
 * OptionsTableItem, the presentation strings of its options are offered. Otherwise, or when no row
 * is set, the list is empty.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor;

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.ComboBoxEditor;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class JpaAutoCompleteComboboxEditorWithActions extends ComboBoxEditor.WithSingleValue {

    public JpaAutoCompleteComboboxEditorWithActions(@NotNull Project project) {
        super(project);
    }

    @Override
    public @NotNull List<String> prepareTextVariants() {
        // The variants follow the iteration order of the map returned by getOptionsToPresentation.
        // They are rebuilt on every call, so they reflect the row's options at that time.
        return Optional.ofNullable((InspectorModelItem<?, ?>) myPropertyItem)
                .filter(inspectorModelItem -> inspectorModelItem instanceof OptionsTableItem)
                .map(optionsItem -> ((OptionsTableItem<?>) optionsItem).getOptionsToPresentation().values().stream().toList())
                .orElse(Collections.emptyList());
    }
}
