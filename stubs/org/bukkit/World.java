// Stand-in of the Paper API: the one world, holding players and dropped items.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
  final List<Entity> entities = new ArrayList<>();

  public Item dropItem(Location location, ItemStack item) {
    Item drop = new Item(location, item.clone());
    entities.add(drop);
    return drop;
  }

  public List<Entity> getNearbyEntities(Location at, double x, double y, double z) {
    // Uses entity positions only; Paper tests bounding boxes, so entities at the edge may differ.
    return entities.stream()
        .filter(e -> Math.abs(e.getLocation().x() - at.x()) <= x
            && Math.abs(e.getLocation().y() - at.y()) <= y
            && Math.abs(e.getLocation().z() - at.z()) <= z)
        .toList();
  }
}
