/*
 * Base type for inspector table items holding a Double value.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampsbb.inspector.SpringInspectorModel

abstract class DoublePTableItem<M : SpringInspectorModel>(model: M) : SpringInspectorModelItem<M, Double>(model)
