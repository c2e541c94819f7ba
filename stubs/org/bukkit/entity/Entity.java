// Stand-in of the Paper API: an entity standing at a location.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Here Entity is a class you construct with a UUID and location, whereas in Paper it is an
 * interface that the server implements.
 */
public class Entity {
  private final UUID uniqueId;
  private final Location location;

  public Entity(UUID uniqueId, Location location) {
    this.uniqueId = uniqueId;
    this.location = location;
  }

  public UUID getUniqueId() {
    return uniqueId;
  }

  public Location getLocation() {
    return location;
  }

  public World getWorld() {
    return location.world();
  }

  public List<Entity> getNearbyEntities(double x, double y, double z) {
    return getWorld().getNearbyEntities(location, x, y, z).stream().filter(e -> e != this).toList();
  }
}
