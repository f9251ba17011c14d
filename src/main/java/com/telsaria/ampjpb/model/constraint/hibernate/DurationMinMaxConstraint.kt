/*
 * Holds the attributes of a duration minimum or maximum constraint as nullable fields, one per
 * time unit plus inclusive. copyFrom, appendParams and getPropertyIds each extend the base
 * Constraint. The companion strings serve both as the rendered parameter names and as the
 * annotation attribute names the processor reads.
 */
package com.telsaria.ampjpb.model.constraint.hibernate

import com.telsaria.ampjpb.model.constraint.Constraint

class DurationMinMaxConstraint(name: String, enabled: Boolean = false) : Constraint(name, enabled){

    companion object{
        const val DAYS = "days"
        const val HOURS = "hours"
        const val MINUTES = "minutes"
        const val SECONDS = "seconds"
        const val MILLIS = "millis"
        const val NANOS = "nanos"
        const val INCLUSIVE = "inclusive"
    }

    /**
     * Null means the attribute was not declared, and each unit is kept separately rather than
     * summed into one duration.
     */
    var days: Long? = null
    var hours: Long? = null
    var minutes: Long? = null
    var seconds: Long? = null
    var millis: Long? = null
    var nanos: Long? = null
    var inclusive: Boolean? = null

    override fun copyFrom(other: Constraint?) {
        super.copyFrom(other)
        // A null or differently typed source leaves these fields unchanged after the base copy.
        val durationMinMaxConstraint = (other as? DurationMinMaxConstraint) ?: return
        days = durationMinMaxConstraint.days
        hours = durationMinMaxConstraint.hours
        minutes = durationMinMaxConstraint.minutes
        seconds = durationMinMaxConstraint.seconds
        millis = durationMinMaxConstraint.millis
        nanos = durationMinMaxConstraint.nanos
        inclusive = durationMinMaxConstraint.inclusive
    }

    override fun appendParams(sb: StringBuilder) {
        super.appendParams(sb)

        // Fields render in fixed order and nulls are skipped, e.g. hours = 2 and inclusive = false
        // give ", hours = 2, inclusive = false".
        days?.let { sb.append(", $DAYS = $it") }
        hours?.let { sb.append(", $HOURS = $it") }
        minutes?.let { sb.append(", $MINUTES = $it") }
        seconds?.let { sb.append(", $SECONDS = $it") }
        millis?.let { sb.append(", $MILLIS = $it") }
        nanos?.let { sb.append(", $NANOS = $it") }
        inclusive?.let { sb.append(", $INCLUSIVE = $it") }
    }

    override fun getPropertyIds(): MutableList<String> {
        return (super.getPropertyIds() + listOf(DAYS, HOURS, MINUTES, SECONDS, MILLIS, NANOS, INCLUSIVE)).toMutableList()
    }
}
