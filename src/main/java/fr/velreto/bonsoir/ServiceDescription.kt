package fr.velreto.bonsoir

/**
 * A discovered service as the Dart side sees it. Host, port and attributes are filled in once the
 * service is resolved.
 */
class ServiceDescription(
    val name: String,
    val type: String,
    var port: Int,
    var host: String? = null,
    var attributes: Map<*, *> = HashMap<String, String>(),
) {
    // The TXT record resolver reads and writes the attributes under this name.
    var txtDictionary: Map<*, *> by this::attributes

    fun toMap(prefix: String): Map<String, Any?> = mapOf(
        "${prefix}name" to name,
        "${prefix}type" to type,
        "${prefix}port" to port,
        "${prefix}host" to host,
        "${prefix}attributes" to attributes,
    )

    override fun toString() = "{name: $name, type: $type, port: $port, host: $host}"
}
