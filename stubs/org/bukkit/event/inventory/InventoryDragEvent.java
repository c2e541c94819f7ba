// Stand-in of the Paper API: a player drags the item on the cursor across slots.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends Event implements Cancellable {
  private final Player whoClicked;
  private final ItemStack oldCursor;

  public InventoryDragEvent(Player whoClicked, ItemStack oldCursor) {
    this.whoClicked = whoClicked;
    this.oldCursor = oldCursor;
  }

  public Player getWhoClicked() {
    return whoClicked;
  }

  public ItemStack getOldCursor() {
    return oldCursor;
  }
}
