/*
 * Read-only, unnamed row that shows the title of the endpoint at a fixed position in the model's
 * included endpoint list.
 */
package com.telsaria.ampsbb.inspector.impl.properties.actuators.item

import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorEndpointsModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem

class ExposedActuatorItem(model: ActuatorEndpointsModel, private val index: Int) : StringPTableItem<ActuatorEndpointsModel>(model) {
    override fun getName(): String
        = ""

    /**
     * The lookup happens on each read, so index must still be within includedEndpoints; a shorter
     * list throws IndexOutOfBoundsException here.
     */
    override fun doGetValue(): String {
        return model.includedEndpoints[index].title
    }

    override fun isEditable(): Boolean {
        return false
    }

    /**
     * Intentionally empty, consistent with isEditable returning false.
     */
    override fun setValue_(value: String?) {
    }

    /**
     * Adds index to the superclass comparison, so rows over the same model at different positions
     * are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as ExposedActuatorItem

        if (index != other.index) return false

        return true
    }

    /**
     * Folds index into the superclass hash with a factor of 31, keeping hashCode consistent with
     * equals.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + index
        return result
    }


}
