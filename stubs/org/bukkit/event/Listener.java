// Stand-in of the Paper API: a holder of event handlers.
package org.bukkit.event;

public interface Listener {}
