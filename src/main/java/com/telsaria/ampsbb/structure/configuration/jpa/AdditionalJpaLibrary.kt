/*
 * Extra libraries that can be chosen alongside a JPA setup. toString supplies the display label.
 */
package com.telsaria.ampsbb.structure.configuration.jpa

enum class AdditionalJpaLibrary {
    Lombok,
    MapStruct,
    ModelMapper,
    HibernateEnvers,
    VladMihalcea,
    HibernateValidator,
    BlazePersistence;

    /**
     * Four constants get a custom label. The rest fall back to the constant name, so Lombok shows
     * as "Lombok".
     */
    override fun toString(): String {
        return when (this) {
            ModelMapper -> "Model Mapper"
            VladMihalcea -> "Hypersistence Utils (Hibernate Types)"
            HibernateValidator -> "Validators"
            HibernateEnvers -> "Hibernate Envers"
            else -> super.toString()
        }
    }
}
