// Stand-in of the Paper API: a crafting recipe.
package org.bukkit.inventory;

public interface Recipe {
  ItemStack getResult();
}
