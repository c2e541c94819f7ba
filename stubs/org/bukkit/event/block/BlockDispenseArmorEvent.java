// Stand-in of the Paper API: a dispenser fits armour on an entity.
package org.bukkit.event.block;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockDispenseArmorEvent extends Event implements Cancellable {
  private final ItemStack item;
  private final Entity targetEntity;

  public BlockDispenseArmorEvent(ItemStack item, Entity targetEntity) {
    this.item = item;
    this.targetEntity = targetEntity;
  }

  public ItemStack getItem() {
    return item;
  }

  public Entity getTargetEntity() {
    return targetEntity;
  }
}
