// Stand-in host: runs the plug-in in the stand-in Bukkit server of stubs/.
package example;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class ExampleServer {
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("target/example-server"));
        World world = new World(server, "world");
        JavaPlugin plugin = server.loadPlugin();
        server.getPluginManager().enablePlugin(plugin);

        Player admin = new Player("Admin", new Location(world, 12.5, World.GROUND, -30.5));
        admin.setOp(true);
        server.join(admin);
        server.dispatchCommand(admin, "tyrantadmin arena set");
        server.getScheduler().advance(100);

        admin.getReceivedMessages().forEach(message -> System.out.println("[Admin] " + message));
        server.getPluginManager().disablePlugin(plugin);
    }
}
