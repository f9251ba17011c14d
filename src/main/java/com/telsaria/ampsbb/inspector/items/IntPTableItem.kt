/*
 * Fixes the item value type to Int while leaving the model type generic.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampsbb.inspector.SpringInspectorModel

abstract class IntPTableItem<M : SpringInspectorModel>(model: M): SpringInspectorModelItem<M, Int>(model)
