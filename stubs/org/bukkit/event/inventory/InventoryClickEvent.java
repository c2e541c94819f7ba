// Stand-in of the Paper API: a player clicks a slot of an inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
  private final Player whoClicked;
  private final Inventory inventory;
  private final int rawSlot;
  private final InventoryType.SlotType slotType;
  private final ItemStack cursor;
  private final boolean shiftClick;
  private final int hotbarButton;

  public InventoryClickEvent(Player whoClicked, Inventory inventory, int rawSlot,
      InventoryType.SlotType slotType, ItemStack cursor, boolean shiftClick, int hotbarButton) {
    this.whoClicked = whoClicked;
    this.inventory = inventory;
    this.rawSlot = rawSlot;
    this.slotType = slotType;
    this.cursor = cursor;
    this.shiftClick = shiftClick;
    this.hotbarButton = hotbarButton;
  }

  public Player getWhoClicked() {
    return whoClicked;
  }

  public Inventory getInventory() {
    return inventory;
  }

  public int getRawSlot() {
    return rawSlot;
  }

  public InventoryType.SlotType getSlotType() {
    return slotType;
  }

  public ItemStack getCursor() {
    return cursor;
  }

  public ItemStack getCurrentItem() {
    // Reads the raw slot from this one inventory, so an out-of-range slot throws; Paper maps raw
    // slots across the view.
    return inventory.getItem(rawSlot);
  }

  public boolean isShiftClick() {
    return shiftClick;
  }

  public int getHotbarButton() {
    return hotbarButton;
  }
}
