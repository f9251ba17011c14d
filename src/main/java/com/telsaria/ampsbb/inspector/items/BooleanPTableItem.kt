/*
 * Base type for inspector table items holding a Boolean value.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampsbb.inspector.SpringInspectorModel

abstract class BooleanPTableItem<M : SpringInspectorModel>(model: M) : SpringInspectorModelItem<M, Boolean>(model)
