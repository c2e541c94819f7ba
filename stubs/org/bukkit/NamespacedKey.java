// Stand-in of the Paper API: a namespaced key.
package org.bukkit;

/**
 * No check of the namespace or key characters here, unlike Paper, which rejects invalid ones.
 */
public record NamespacedKey(String namespace, String key) {}
