/*
 * Fixes the item value type to String while leaving the model type generic.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampsbb.inspector.SpringInspectorModel

abstract class StringPTableItem<M : SpringInspectorModel>(model: M): SpringInspectorModelItem<M, String>(model)
