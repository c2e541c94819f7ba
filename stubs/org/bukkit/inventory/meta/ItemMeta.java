// Stand-in of the Paper API: an item's name, lore, model, stack size and data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
  private Component displayName;
  private List<Component> lore;
  private NamespacedKey itemModel;
  private Integer customModelData;
  private Integer maxStackSize;
  private PersistentDataContainer data = new PersistentDataContainer();

  public Component displayName() {
    return displayName;
  }

  public void displayName(Component displayName) {
    this.displayName = displayName;
  }

  public List<Component> lore() {
    return lore;
  }

  public void lore(List<Component> lore) {
    this.lore = lore == null ? null : List.copyOf(lore);
  }

  public void setItemModel(NamespacedKey itemModel) {
    this.itemModel = itemModel;
  }

  public void setCustomModelData(Integer customModelData) {
    this.customModelData = customModelData;
  }

  public boolean hasMaxStackSize() {
    return maxStackSize != null;
  }

  public int getMaxStackSize() {
    // With no size set, unboxing null throws NullPointerException here, while Paper throws
    // IllegalStateException.
    return maxStackSize;
  }

  public void setMaxStackSize(Integer maxStackSize) {
    // Any value is kept here; Paper rejects sizes below one or above ninety-nine.
    this.maxStackSize = maxStackSize;
  }

  public PersistentDataContainer getPersistentDataContainer() {
    return data;
  }

  /** What two metas of the same kind must share to be similar. */
  protected List<Object> state() {
    return new ArrayList<>(Arrays.asList(displayName, lore, itemModel, customModelData, maxStackSize, data));
  }

  @Override
  public boolean equals(Object other) {
    return other != null && other.getClass() == getClass() && state().equals(((ItemMeta) other).state());
  }

  @Override
  public int hashCode() {
    return state().hashCode();
  }

  @Override
  public ItemMeta clone() {
    try {
      ItemMeta copy = (ItemMeta) super.clone();
      copy.data = data.copy();
      return copy;
    } catch (CloneNotSupportedException ex) {
      throw new AssertionError(ex);
    }
  }
}
