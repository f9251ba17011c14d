/*
 * Shows inspector model properties in a property table. getSortedItems picks the first registered
 * loader that accepts the current model and loads its items under a read action. It then attaches
 * integer or long validators to numeric items, including nested items reached through flatten.
 * Loaders come from the project's extension point at construction. A message-bus subscription
 * refreshes the table on each InspectorRefresher event and ends when the project's parent
 * disposable is disposed.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop;

import com.telsaria.ampintellij.ParentDisposable;
import com.telsaria.ampintellij.msg.MiscResourceBundle;
import com.telsaria.ampintellij.ui.ptable.PTableItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.PTablePropertiesPanel;
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader.InspectorItemLoader;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class TabularPropertiesEditor extends PTablePropertiesPanel {

    private final List<InspectorItemLoader> itemLoaders = new ArrayList<>();

    public TabularPropertiesEditor(Project project) {
        super(project);
        // When a column border is dragged, only the neighbouring column changes width, so the
        // table keeps its total width.
        propertiesTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        itemLoaders.addAll(InspectorItemLoader.EP_NAME.getExtensions(project));
        project.getMessageBus().connect(ParentDisposable.getInstance(project))
                .subscribe(InspectorRefresher.TOPIC, () -> refresh());
    }

    @Override
    protected List<PTableItem<?>> getSortedItems() {
        List<PTableItem<?>> result = new ArrayList<>();
        // Reads the field once, so the null check and the lambdas below all use the same model
        // even if the field is reassigned meanwhile.
        InspectorModel modelCopy = this.model;
        if (modelCopy == null) {
            return Collections.emptyList();
        }

        // Loader order decides which loader wins when several accept the model. If none accepts
        // it, the result stays empty.
        InspectorItemLoader itemLoader = StreamEx.of(getItemLoaders())
                .findFirst(loader -> loader.accept(modelCopy)).orElse(null);
        if (itemLoader != null) {
            // Runs the loader while holding the platform read lock, because the loader reads the
            // model.
            result = ReadAction.compute(() -> itemLoader.getItems(modelCopy));
        }
        result.stream()
                .flatMap(PTableItem::flatten)
                .forEach(item -> {
                    if (item instanceof InspectorModelItem) {
                        // Picks the parser by item type. For example, 3000000000 fails
                        // Integer.parseInt for an integer item, but Long.parseLong accepts it for
                        // a long item. Other items get no number check.
                        if (item instanceof NumberTableItem.IntegerTableItem) {
                            ((InspectorModelItem) item).addValidator(
                                    new NumberValidator(value -> Integer.parseInt(value)));
                        } else if (item instanceof NumberTableItem.LongTableItem) {
                            ((InspectorModelItem) item).addValidator(
                                    new NumberValidator(value -> Long.parseLong(value)));
                        }
                    }
                });

        return result;
    }

    public List<InspectorItemLoader> getItemLoaders() {
        // Gives a read-only view, so callers can't add or remove the loaders this editor chooses
        // from.
        return Collections.unmodifiableList(itemLoaders);
    }

    public JComponent getFocusComponent() {
        return propertiesTable;
    }

    @Override
    protected void initRenderAndEditorTable(boolean recreate) {
        // The recreate flag goes to the renderer provider only. The editor provider is fetched the
        // same way each time.
        propertiesTable.setRendererProvider(JpaPropertyRenderers.getInstance(recreate, project));
        propertiesTable.setEditorProvider(JpaPropertyEditors.getInstance(project));
    }

    @Override
    @NotNull
    protected String getPropertiesTableEmptyText() {
        return MiscResourceBundle.message("TabularPropertiesEditor.propertiesNotFound");
    }
}
