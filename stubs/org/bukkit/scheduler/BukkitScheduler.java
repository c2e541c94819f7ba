// Stand-in of the Paper API: runs plug-ins' tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
  private record Task(Plugin plugin, Runnable task, long due, long period) {}

  private final List<Task> tasks = new ArrayList<>();

  /** Runs on the next tick. */
  public void runTask(Plugin plugin, Runnable task) {
    runTaskTimer(plugin, task, 1, 0);
  }

  /** Runs after the delay, then every period ticks; a period below one runs it once. */
  public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
    // A period of zero runs the task once here, whereas Bukkit's scheduler turns zero into one and
    // repeats every tick.
    tasks.add(new Task(plugin, task, Bukkit.getCurrentTick() + Math.max(1, delay), period));
  }

  public void cancelTasks(Plugin plugin) {
    tasks.removeIf(task -> task.plugin() == plugin);
  }

  public void mainThreadHeartbeat(int currentTick) {
    for (Task task : List.copyOf(tasks)) {
      if (task.due() <= currentTick && tasks.remove(task)) {
        if (task.period() > 0) {
          tasks.add(new Task(task.plugin(), task.task(), currentTick + task.period(), task.period()));
        }
        try {
          task.task().run();
        } catch (RuntimeException ex) {
          task.plugin().getServer().getLogger().log(Level.WARNING, "Task threw", ex);
        }
      }
    }
  }
}
