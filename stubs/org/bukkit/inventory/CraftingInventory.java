// Stand-in of the Paper API: a crafting grid's result slot.
package org.bukkit.inventory;

public class CraftingInventory extends Inventory {
  public CraftingInventory() {
    // Only the result slot exists here; Paper's grid also holds the matrix.
    super(null, 1, null);
  }

  public ItemStack getResult() {
    return getItem(0);
  }

  public void setResult(ItemStack result) {
    setItem(0, result);
  }
}
