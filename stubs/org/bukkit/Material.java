// Stand-in of the Paper API: the item types the plug-in uses, with their stack sizes.
package org.bukkit;

public enum Material {
  AIR(64),
  GLASS(64),
  GLASS_PANE(64),
  PAPER(64),
  BUCKET(16),
  WATER_BUCKET(1),
  LAVA_BUCKET(1),
  POTION(1),
  LEATHER_HELMET(1),
  LEATHER_CHESTPLATE(1),
  LEATHER_LEGGINGS(1),
  LEATHER_BOOTS(1);

  private final int maxStackSize;

  Material(int maxStackSize) {
    this.maxStackSize = maxStackSize;
  }

  public int getMaxStackSize() {
    return maxStackSize;
  }

  public boolean isAir() {
    return this == AIR;
  }
}
