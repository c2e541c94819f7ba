// Stand-in of the Paper API: a dropped item entity.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Here Item is a class you construct directly, whereas in Paper it is an interface and dropped
 * items come from World.dropItem.
 */
public class Item extends Entity {
  private final ItemStack itemStack;
  private UUID owner;
  private boolean canMobPickup = true;
  private boolean unlimitedLifetime;
  private boolean persistent;

  public Item(Location location, ItemStack itemStack) {
    super(UUID.randomUUID(), location);
    this.itemStack = itemStack;
  }

  public ItemStack getItemStack() {
    return itemStack;
  }

  public UUID getOwner() {
    return owner;
  }

  public void setOwner(UUID owner) {
    this.owner = owner;
  }

  public boolean canMobPickup() {
    return canMobPickup;
  }

  public void setCanMobPickup(boolean canMobPickup) {
    this.canMobPickup = canMobPickup;
  }

  public boolean isUnlimitedLifetime() {
    return unlimitedLifetime;
  }

  public void setUnlimitedLifetime(boolean unlimitedLifetime) {
    this.unlimitedLifetime = unlimitedLifetime;
  }

  public boolean isPersistent() {
    return persistent;
  }

  public void setPersistent(boolean persistent) {
    this.persistent = persistent;
  }
}
