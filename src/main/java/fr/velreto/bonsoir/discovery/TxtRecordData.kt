/*
 * Holds one TXT lookup result; fqdn and ttl start null and dictionary starts empty.
 */
package fr.velreto.bonsoir.discovery

internal data class TxtRecordData(
    var fqdn: String? = null,
    var ttl: Int? = null,
    val dictionary: HashMap<String, String?> = hashMapOf(),
)
