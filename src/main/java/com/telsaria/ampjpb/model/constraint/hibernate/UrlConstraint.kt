/*
 * Adds URL parts (protocol, host, port) and a regular expression to the base constraint. The
 * expression is exposed through the RegexpConstraint getter and setter. Copying, parameter
 * rendering and the property id list run the base version first and then add these values.
 */
package com.telsaria.ampjpb.model.constraint.hibernate

import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.model.constraint.RegexpConstraint

class UrlConstraint(name: String, enabled: Boolean = false) : Constraint(name, enabled), RegexpConstraint {

    var protocol: String? = null
    var host: String? = null
    /**
     * This is private so callers read and write it only through getRegexp and setRegexp.
     */
    private var regexpValue: String? = null
    var port: Int? = null

    override fun copyFrom(other: Constraint?) {
        super.copyFrom(other)
        // A source of another constraint type copies only the base state, and the URL fields stay
        // unchanged.
        val minMaxConstraint = other as? UrlConstraint ?: return
        this.protocol = minMaxConstraint.protocol
        this.host = minMaxConstraint.host
        this.port = minMaxConstraint.port
        this.regexpValue = minMaxConstraint.regexpValue
    }

    override fun appendParams(sb: StringBuilder) {
        super.appendParams(sb)
        if (protocol != null) {
            sb.append(", protocol = $protocol")
        }
        if (host != null) {
            sb.append(", host = $host")
        }
        if (port != null) {
            sb.append(", port = $port")
        }
        // The output key is "regexp", which matches the REGEXP property id and not the field name.
        if (regexpValue != null) {
            sb.append(", regexp = $regexpValue")
        }
    }

    override fun getRegexp(): String? = regexpValue

    override fun setRegexp(regexp: String?) {
        regexpValue = regexp
    }

    override fun getPropertyIds(): MutableList<String> {
        // The order here follows the base ids, then protocol, host, port and regexp.
        return (super.getPropertyIds() + listOf(PROTOCOL, HOST, PORT, REGEXP)).toMutableList()
    }

    companion object {
        const val PROTOCOL: String = "protocol"
        const val HOST: String = "host"
        const val PORT: String = "port"
        const val REGEXP: String = "regexp"
    }
}
