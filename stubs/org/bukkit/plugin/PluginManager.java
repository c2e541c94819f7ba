// Stand-in of the Paper API: loads, enables and disables plug-ins, and hands events to their handlers.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
  private record Handler(Plugin plugin, Listener listener, Method method, EventHandler spec) {}

  private final Server server;
  private final List<JavaPlugin> plugins = new ArrayList<>();
  private final List<Handler> handlers = new ArrayList<>();

  public PluginManager(Server server) {
    this.server = server;
  }

  /** Loads the plug-in that a description file on the class path names. */
  public JavaPlugin loadPlugin(String resource) throws IOException {
    try (InputStream in = PluginManager.class.getClassLoader().getResourceAsStream(resource)) {
      return loadPlugin(new Yaml().<Map<String, Object>>load(in));
    }
  }

  /** Instantiates the description's main class and hands it the server, its name and commands. */
  @SuppressWarnings("unchecked")
  public JavaPlugin loadPlugin(Map<String, Object> description) {
    try {
      JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
          .getConstructor().newInstance();
      plugin.init(server, (String) description.get("name"),
          (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of()));
      plugins.add(plugin);
      return plugin;
    } catch (ReflectiveOperationException ex) {
      throw new IllegalArgumentException("Cannot load " + description.get("name"), ex);
    }
  }

  public List<JavaPlugin> getPlugins() {
    return List.copyOf(plugins);
  }

  public Plugin getPlugin(String name) {
    return plugins.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
  }

  /** A throw from onEnable is logged and leaves the plug-in disabled. */
  public void enablePlugin(JavaPlugin plugin) {
    server.getLogger().info("Enabling " + plugin.getName());
    try {
      plugin.setEnabled(true);
    } catch (RuntimeException ex) {
      server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), ex);
      disablePlugin(plugin);
    }
  }

  public void disablePlugin(JavaPlugin plugin) {
    if (plugin.isEnabled()) {
      server.getLogger().info("Disabling " + plugin.getName());
      plugin.setEnabled(false);
    }
    handlers.removeIf(handler -> handler.plugin() == plugin);
    server.getScheduler().cancelTasks(plugin);
  }

  public void disablePlugins() {
    getPlugins().reversed().forEach(this::disablePlugin);
  }

  /**
   * Registering works here for a disabled plug-in, while Bukkit throws
   * IllegalPluginAccessException for one that is not enabled.
   */
  public void registerEvents(Listener listener, Plugin plugin) {
    // Only public methods are scanned here, whereas Bukkit also collects the listener class's own
    // non-public handler methods.
    for (Method method : listener.getClass().getMethods()) {
      EventHandler spec = method.getAnnotation(EventHandler.class);
      if (spec != null && method.getParameterCount() == 1) {
        method.setAccessible(true);
        handlers.add(new Handler(plugin, listener, method, spec));
      }
    }
  }

  /** Runs each handler that accepts the event, by priority, then in the order registered. */
  public void callEvent(Event event) {
    // No thread check is made here, while Paper throws IllegalStateException when a synchronous
    // event is fired off the main thread.
    List<Handler> due = handlers.stream()
        .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
        .sorted(Comparator.comparing(handler -> handler.spec().priority()))
        .toList();
    for (Handler handler : due) {
      if (handler.spec().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
        continue;
      }
      try {
        handler.method().invoke(handler.listener(), event);
      } catch (IllegalAccessException | InvocationTargetException ex) {
        server.getLogger().log(Level.SEVERE, "Could not pass event to " + handler.plugin().getName(), ex);
      }
    }
  }
}
