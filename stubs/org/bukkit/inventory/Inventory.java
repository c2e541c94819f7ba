// Stand-in of the Paper API: slots of items, with a holder and a title.
package org.bukkit.inventory;

import java.util.HashMap;
import net.kyori.adventure.text.Component;

public class Inventory {
  private final InventoryHolder holder;
  private final Component title;
  final ItemStack[] contents;
  /** addItem fills only the slots below this one. */
  int storage;

  public Inventory(InventoryHolder holder, int size, Component title) {
    this.holder = holder;
    this.title = title;
    contents = new ItemStack[size];
    storage = size;
  }

  public InventoryHolder getHolder() {
    return holder;
  }

  public Component title() {
    return title;
  }

  public ItemStack getItem(int slot) {
    return contents[slot];
  }

  public void setItem(int slot, ItemStack item) {
    contents[slot] = item;
  }

  public ItemStack[] getContents() {
    return contents.clone();
  }

  public void setContents(ItemStack[] items) {
    // Needs an array at least as long as the inventory and ignores the rest; Paper accepts a
    // shorter one, emptying the remaining slots, and rejects a longer one.
    System.arraycopy(items, 0, contents, 0, contents.length);
  }

  /**
   * Fills similar stacks up to their max size, then empty slots; returns what did not fit by
   * argument index.
   */
  public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
    HashMap<Integer, ItemStack> left = new HashMap<>();
    for (int n = 0; n < items.length; n++) {
      ItemStack item = items[n].clone();
      for (int pass = 0; pass < 2; pass++) {
        for (int i = 0; i < storage && item.getAmount() > 0; i++) {
          boolean empty = contents[i] == null || contents[i].getType().isAir();
          if (pass == 0 ? empty || !contents[i].isSimilar(item) : !empty) {
            continue;
          }
          if (empty) {
            contents[i] = item.clone();
            contents[i].setAmount(0);
          }
          int moved = Math.min(item.getAmount(), contents[i].getMaxStackSize() - contents[i].getAmount());
          contents[i].setAmount(contents[i].getAmount() + moved);
          item.setAmount(item.getAmount() - moved);
        }
      }
      if (item.getAmount() > 0) {
        left.put(n, item);
      }
    }
    return left;
  }
}
