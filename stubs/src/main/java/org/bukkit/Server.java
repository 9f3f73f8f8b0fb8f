// Plain stand-in for the Bukkit API of a Minecraft server; also the plain stand-in host that loads the plug-in and plays one action a line.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public final Map<String, Player> online = new HashMap<String, Player>();
	public final Set<String> banned = new HashSet<String>();
	private final PluginManager pluginManager = new PluginManager();
	private final World world = new World();
	private Map<String, Map<String, ?>> description;
	private JavaPlugin plugin;

	/** The server's console: an op with every permission; what it is sent is printed as is. */
	private final CommandSender console = new CommandSender()
	{
		public void sendMessage(String message)
		{
			System.out.println(message);
		}

		public boolean isOp()
		{
			return true;
		}

		public boolean hasPermission(String node)
		{
			return true;
		}

		public Server getServer()
		{
			return Server.this;
		}
	};

	public static void main(String[] args) throws Exception
	{
		new Server().run(new File("plugins"), new BufferedReader(new InputStreamReader(System.in)));
	}

	/** Loads the plug-in that plugin.yml names, then plays each line of in until its end or "stop". */
	public void run(File plugins, BufferedReader in) throws Exception
	{
		description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		File dataFolder = new File(plugins, "" + description.get("name"));
		dataFolder.mkdirs();
		plugin = (JavaPlugin) Class.forName("" + description.get("main")).getConstructor().newInstance();
		plugin.init(this, new PluginDescriptionFile("" + description.get("version")), dataFolder);
		plugin.onEnable();

		for (String line; (line = in.readLine()) != null && !line.equals("stop");)
		{
			try
			{
				play(line.split(" "));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void play(String[] words)
	{
		Player player = getPlayer(words[1]);

		switch (words[0])
		{
			case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
			case "perm" -> player.addPermission(words[2]);
			case "chat" -> chat(player, String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
			case "console" -> command(console, Arrays.copyOfRange(words, 1, words.length));
			case "die" -> {
				PlayerDeathEvent event = new PlayerDeathEvent(player, player.getName() + " died");
				pluginManager.callEvent(event);
				System.out.println(event.getDeathMessage() + " (keeps level: " + event.getKeepLevel() + ", drops: " + event.getDrops() + ")");
			}
			case "shoot" -> pluginManager.callEvent(new ProjectileHitEvent(new Arrow(player, world,
					new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])))));
			default -> System.out.println("Unknown action: " + words[0]);
		}
	}

	private void join(String name, boolean op)
	{
		if (banned.contains(name))
		{
			System.out.println(name + " is banned from this server.");
			return;
		}

		Player player = new Player(this, name, op);
		// Here a listener cannot refuse the login, since the record has no result; in Bukkit a
		// PlayerLoginEvent listener can disallow it.
		pluginManager.callEvent(new PlayerLoginEvent(player));
		online.put(name, player);
		System.out.println(name + " joined the game");
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	private void chat(Player player, String text)
	{
		if (text.startsWith("/"))
		{
			command(player, text.substring(1).split(" "));
			return;
		}

		PlayerChatEvent event = new PlayerChatEvent(player, text);
		pluginManager.callEvent(event);

		if (!event.isCancelled())
			System.out.println("<" + player.getName() + "> " + event.getMessage());
	}

	private void command(CommandSender sender, String[] words)
	{
		// This stub ignores the result of onCommand and matches only command names; Bukkit also
		// matches aliases and sends the command's usage when onCommand returns false.
		if (description.get("commands").containsKey(words[0]))
			plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
		else
			sender.sendMessage("Unknown command: " + words[0]);
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public Player getPlayer(String name)
	{
		// Only an exact, case-sensitive name matches here; Bukkit's getPlayer also accepts a
		// case-insensitive prefix of a name.
		return online.get(name);
	}

	/** The default plugin.yml declares for node (true, false, op, not op); undeclared nodes default to ops. */
	public Object permissionDefault(String node)
	{
		Map<String, ?> declared = description.get("permissions");
		return declared.containsKey(node) ? ((Map<?, ?>) declared.get(node)).get("default") : "op";
	}
}
