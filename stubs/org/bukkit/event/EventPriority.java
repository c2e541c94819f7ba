// Stand-in of the Paper API: the order handlers run in, first to last.
package org.bukkit.event;

public enum EventPriority {
  LOWEST,
  LOW,
  NORMAL,
  HIGH,
  HIGHEST,
  MONITOR
}
