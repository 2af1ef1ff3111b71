package mappers

import entities.Entity

/**
 * Maps entities to the maps sent over a channel.
 */
object EntityMapper {
    fun convert(entity: Entity): Map<String, Any?> = mapOf("id" to entity.id, "name" to entity.name)
}
