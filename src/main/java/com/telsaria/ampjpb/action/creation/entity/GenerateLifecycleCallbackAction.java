/*
 * Registers an entity action that opens a palette popup of lifecycle callback items. The shared
 * palette handler base does the selecting and generating, while the nested handler here only
 * supplies the item list and the popup title, and hides the name category.
 */
package com.telsaria.ampjpb.action.creation.entity;

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.AmplicodeDesignerActionPresentation;
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item;
import com.telsaria.ampjpb.action.PaletteCodeInsightActionHandler;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.toolwindow.palette.ItemComponentsStore;
import com.intellij.icons.AllIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenerateLifecycleCallbackAction extends EntityGenerateAction
        implements AmplicodeDesignerActionPresentation {

    protected GenerateLifecycleCallbackAction() {
        super(new MyCodeInsightActionHandler());
        getTemplatePresentation().setIcon(AllIcons.Nodes.Method);
    }

    @NotNull
    public String getSpecificPresentableName() {
        return EntityResourceBundle.message("add.lifecycle.callback");
    }

    private static class MyCodeInsightActionHandler extends PaletteCodeInsightActionHandler {

        @NotNull
        @Override
        public List<Item> getPaletteItems() {
            // Returns the shared list from the store, so every popup offers the same callback
            // items.
            return ItemComponentsStore.LIFECYCLE_CALLBACK_ITEMS;
        }

        @Nullable
        @Override
        public String getPopupTitle() {
            return "Lifecycle Callback";
        }

        @Override
        public boolean isShowNameCategory() {
            return false;
        }
    }
}
