// Stand-in of the Paper API: a player uses the item in hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
  private final ItemStack item;

  public PlayerInteractEvent(Player player, ItemStack item) {
    super(player);
    this.item = item;
  }

  public ItemStack getItem() {
    return item;
  }
}
