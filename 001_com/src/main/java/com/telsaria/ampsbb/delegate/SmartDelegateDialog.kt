package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.DelegateElement
import java.util.Comparator

/**
 * Priority -1 always sorts first; other groups sort by ascending priority for targets and
 * descending for sources.
 */
fun prefixClassComparator(isTarget: Boolean, prefix: String?) = Comparator<DelegateElement> { o1, o2 ->
    if (o1.elementGroup.priority == o2.elementGroup.priority) {
        // Within one priority, names starting with the prefix come before those that don't, then
        // names compare alphabetically.
        if (prefix != null && o1.name.startsWith(prefix) && !o2.name.startsWith(prefix)) {
            -1
        } else if (prefix != null && o2.name.startsWith(prefix) && !o1.name.startsWith(prefix)) {
            1
        } else {
            o1.name.compareTo(o2.name)
        }
    } else {
        if (o1.elementGroup.priority == -1) {
            -1
        } else if (o2.elementGroup.priority == -1) {
            1
        } else
            if (isTarget) {
                o1.elementGroup.priority.compareTo(o2.elementGroup.priority)
            } else {
                o2.elementGroup.priority.compareTo(o1.elementGroup.priority)
            }
    }
}
