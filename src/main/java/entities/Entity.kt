package entities

/**
 * An entity with an id and a name.
 */
class Entity(@JvmField val id: String, @JvmField val name: String)
