// Stand-in of the Paper API: a crafting grid changed and its result is prepared.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class PrepareItemCraftEvent extends Event {
  private final Recipe recipe;
  private final InventoryView view;

  public PrepareItemCraftEvent(Recipe recipe, InventoryView view) {
    this.recipe = recipe;
    this.view = view;
  }

  public Recipe getRecipe() {
    return recipe;
  }

  public InventoryView getView() {
    return view;
  }

  public CraftingInventory getInventory() {
    return (CraftingInventory) view.getTopInventory();
  }
}
