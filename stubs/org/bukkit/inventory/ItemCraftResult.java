// Stand-in of the Paper API: the outcome of a craft: the result, the grid left behind and what did not fit in it.
package org.bukkit.inventory;

import java.util.List;

public class ItemCraftResult {
  private final ItemStack result;
  private final ItemStack[] resultingMatrix;
  private final List<ItemStack> overflowItems;

  public ItemCraftResult(ItemStack result, ItemStack[] resultingMatrix, List<ItemStack> overflowItems) {
    this.result = result;
    this.resultingMatrix = resultingMatrix;
    this.overflowItems = overflowItems;
  }

  public ItemStack getResult() {
    return result;
  }

  public ItemStack[] getResultingMatrix() {
    return resultingMatrix;
  }

  public List<ItemStack> getOverflowItems() {
    return overflowItems;
  }
}
