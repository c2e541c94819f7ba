// Stand-in of the Paper API: something with a namespaced key.
package org.bukkit;

public interface Keyed {
  NamespacedKey getKey();
}
