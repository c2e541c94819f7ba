// Stand-in of the Paper API: a hopper or similar inventory picks up an item entity.
package org.bukkit.event.inventory;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class InventoryPickupItemEvent extends Event implements Cancellable {
  private final Item item;

  public InventoryPickupItemEvent(Item item) {
    this.item = item;
  }

  public Item getItem() {
    return item;
  }
}
