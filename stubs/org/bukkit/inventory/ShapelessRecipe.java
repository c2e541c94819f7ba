// Stand-in of the Paper API: a recipe whose ingredients may lie in any slots.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe implements Recipe, Keyed {
  private final NamespacedKey key;
  private final ItemStack result;
  private final List<ItemStack> ingredients = new ArrayList<>();

  public ShapelessRecipe(NamespacedKey key, ItemStack result) {
    this.key = key;
    this.result = result.clone();
  }

  public ShapelessRecipe addIngredient(Material ingredient) {
    // Nothing limits the count here; Bukkit throws IllegalArgumentException past nine ingredients.
    ingredients.add(new ItemStack(ingredient));
    return this;
  }

  public List<ItemStack> getIngredientList() {
    return List.copyOf(ingredients);
  }

  @Override
  public ItemStack getResult() {
    return result.clone();
  }

  @Override
  public NamespacedKey getKey() {
    return key;
  }
}
