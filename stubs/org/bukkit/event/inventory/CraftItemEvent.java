// Stand-in of the Paper API: a player takes the result of a craft.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {
  private final Recipe recipe;

  public CraftItemEvent(Recipe recipe, Player whoClicked, CraftingInventory inventory) {
    super(whoClicked, inventory, 0, InventoryType.SlotType.RESULT, null, false, -1);
    this.recipe = recipe;
  }

  public Recipe getRecipe() {
    return recipe;
  }

  @Override
  public CraftingInventory getInventory() {
    return (CraftingInventory) super.getInventory();
  }
}
