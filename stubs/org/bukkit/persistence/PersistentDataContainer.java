// Stand-in of the Paper API: a typed key-value map kept on an item.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
  private final Map<NamespacedKey, Object> values = new HashMap<>();

  public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
    // Null is stored here, while Paper rejects a null value.
    values.put(key, type.type().cast(value));
  }

  public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
    // Other-typed values throw ClassCastException here, while Paper throws
    // IllegalArgumentException.
    return type.type().cast(values.get(key));
  }

  public boolean has(NamespacedKey key, PersistentDataType<?> type) {
    return type.type().isInstance(values.get(key));
  }

  public void remove(NamespacedKey key) {
    values.remove(key);
  }

  public PersistentDataContainer copy() {
    PersistentDataContainer copy = new PersistentDataContainer();
    copy.values.putAll(values);
    return copy;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof PersistentDataContainer container && values.equals(container.values);
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }
}
