// Stand-in of the Paper API: a potion's base type.
package org.bukkit.potion;

public enum PotionType {
  WATER
}
