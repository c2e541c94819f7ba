// Stand-in of the Paper API: inventory kinds and their slot types.
package org.bukkit.event.inventory;

public enum InventoryType {
  ;

  public enum SlotType {
    ARMOR,
    CONTAINER,
    RESULT
  }
}
