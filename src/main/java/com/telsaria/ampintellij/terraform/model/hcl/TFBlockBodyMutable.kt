/*
 * Keeps blocks and attributes in one insertion-ordered list, with a name index holding the same
 * attribute objects so the two stay in step.
 */
package com.telsaria.ampintellij.terraform.model.hcl

class TFBlockBodyMutable : TFBlockBody {

    private val myElements: MutableList<TFBlockBodyElement> = mutableListOf()
    private val myAttributes: MutableMap<String, TFBlockAttrMutable> = mutableMapOf()

    override val elements: List<TFBlockBodyElement> get() = myElements

    /**
     * Built anew on each read, so a map already returned doesn't see later changes.
     */
    override val attributes: Map<String, TFHclExpression> get() = myAttributes.mapValues { it.value.value }

    override fun addBlock(vararg identifiers: String, init: TFHclBlock.() -> Unit): TFHclBlock {
        return TFHclBlockMutable
                .create(identifiers.toList(), init)
                .also { myElements.add(it) }
    }

    override fun removeBlocks(condition: (TFHclBlock) -> Boolean) {
        myElements.removeIf { it is TFHclBlock && condition(it) }
    }

    override fun setAttribute(name: String, value: TFHclExpression?) {
        if (value != null) {
            // An existing name keeps its list position; for example, setting a, adding block b,
            // then setting a again leaves [a, b].
            if (myAttributes.containsKey(name)) {
                myAttributes[name]?.setValue(value)
            } else {
                val attr = TFBlockAttrMutable(name, value)
                myElements.add(attr)
                myAttributes[name] = attr
            }
        } else {
            // A null value deletes the attribute from both the index and the list.
            val attr = myAttributes.remove(name)
            if (attr != null) {
                myElements.remove(attr)
            }
        }
    }

    override val blocks: List<TFHclBlock> get() = myElements.filterIsInstance<TFHclBlock>()

}
