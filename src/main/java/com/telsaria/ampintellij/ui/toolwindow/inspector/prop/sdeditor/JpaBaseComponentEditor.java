/*
 * Binds the generic editor base to inspector rows, so editors receive InspectorModelItem
 * properties.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor;

import com.telsaria.ampintellij.ui.ptable.BaseComponentEditor;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;

public abstract class JpaBaseComponentEditor extends BaseComponentEditor<InspectorModelItem<?, ?>> {}
