// Stand-in of the Paper API: an item entity is about to despawn.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class ItemDespawnEvent extends Event implements Cancellable {
  private final Item entity;

  public ItemDespawnEvent(Item entity) {
    this.entity = entity;
  }

  public Item getEntity() {
    return entity;
  }
}
