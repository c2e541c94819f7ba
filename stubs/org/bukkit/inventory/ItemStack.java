// Stand-in of the Paper API: a stack of items of one type, with its meta.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;

public class ItemStack {
  private final Material type;
  private int amount;
  private ItemMeta meta;

  public ItemStack(Material type) {
    this(type, 1);
  }

  public ItemStack(Material type, int amount) {
    this.type = type;
    this.amount = amount;
  }

  public Material getType() {
    return type;
  }

  public int getAmount() {
    return amount;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  public int getMaxStackSize() {
    return meta != null && meta.hasMaxStackSize() ? meta.getMaxStackSize() : type.getMaxStackSize();
  }

  public boolean hasItemMeta() {
    return meta != null;
  }

  /** A copy of the meta, of the kind that fits the type. */
  public ItemMeta getItemMeta() {
    return meta != null ? meta.clone()
        : type == Material.POTION ? new PotionMeta()
        : type.name().startsWith("LEATHER_") ? new LeatherArmorMeta() : new ItemMeta();
  }

  public boolean setItemMeta(ItemMeta meta) {
    this.meta = meta == null ? null : meta.clone();
    // Always true, with any kind of meta; Paper returns false when the meta does not fit the type.
    return true;
  }

  public boolean isSimilar(ItemStack other) {
    return other != null && type == other.type && Objects.equals(meta, other.meta);
  }

  @Override
  public ItemStack clone() {
    ItemStack copy = new ItemStack(type, amount);
    copy.setItemMeta(meta);
    return copy;
  }
}
