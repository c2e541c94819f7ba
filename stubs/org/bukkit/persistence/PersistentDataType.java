// Stand-in of the Paper API: the type of a stored value.
package org.bukkit.persistence;

public record PersistentDataType<T>(Class<T> type) {
  public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
  public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
}
