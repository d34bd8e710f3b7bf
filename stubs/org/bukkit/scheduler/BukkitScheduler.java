// Bukkit API stand-in (no server here).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private record Task(JavaPlugin plugin, Runnable runnable, long firstTick, long period) {}

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // Period 0 makes advance throw; Bukkit runs it every tick.
        tasks.add(new Task(plugin, task, tick + delay, period));
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin() == plugin);
    }

    public void advance(long ticks) {
        for (long last = tick + ticks; tick < last; ) {
            tick++;
            for (Task task : List.copyOf(tasks)) {
                if (tick >= task.firstTick() && (tick - task.firstTick()) % task.period() == 0) task.runnable().run();
            }
        }
    }
}
