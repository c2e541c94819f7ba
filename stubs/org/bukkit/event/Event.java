// Stand-in of the Paper API: an event; the caller creates it, the plug-in manager hands it to the handlers.
package org.bukkit.event;

public abstract class Event {
  /**
   * Every event carries a cancel flag here; in Paper only Cancellable events do.
   */
  private boolean cancelled;

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }
}
