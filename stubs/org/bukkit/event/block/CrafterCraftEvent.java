// Stand-in of the Paper API: a crafter block crafts a recipe.
package org.bukkit.event.block;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Recipe;

public class CrafterCraftEvent extends Event implements Cancellable {
  private final Recipe recipe;

  public CrafterCraftEvent(Recipe recipe) {
    this.recipe = recipe;
  }

  public Recipe getRecipe() {
    return recipe;
  }
}
