// Stand-in of the Paper API: a player's worn armour changed.
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerArmorChangeEvent extends PlayerEvent {
  private final ItemStack newItem;

  /**
   * Only the new item is kept, unlike Paper, whose event also carries the slot type and the old
   * item.
   */
  public PlayerArmorChangeEvent(Player player, ItemStack newItem) {
    super(player);
    this.newItem = newItem;
  }

  public ItemStack getNewItem() {
    return newItem;
  }
}
