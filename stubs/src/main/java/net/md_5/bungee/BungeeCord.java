/*
 * Imitates the proxy in one process with no network: it loads a folder's plugins through the API's
 * PluginManager, prints each message sent and keeps it per receiver, and only records the server a
 * player connects to.
 */
package net.md_5.bungee;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Stand-in for the BungeeCord proxy, which no registry serves. It loads the plugins of a folder
 * through the API's PluginManager, connects players typed at standard input, prints every message
 * sent as "[NAME] TEXT" and keeps those lines per receiver, and runs scheduled tasks. There is no
 * network: servers are names only, and connecting a player to one only records and prints it.
 */
public class BungeeCord extends ProxyServer {

    /** Receiver name to the lines printed for it. */
    public final Map<String, List<String>> sent = new ConcurrentHashMap<>();
    /** Player name to the name of the server that the player was connected to last. */
    public final Map<String, String> connectedTo = new ConcurrentHashMap<>();
    public final CountDownLatch stopped = new CountDownLatch(1);

    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, ServerInfo> servers = new ConcurrentHashMap<>();
    private final Map<Plugin, List<Future<?>>> tasks = new ConcurrentHashMap<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final CommandSender console = stand(CommandSender.class, (method, args) -> switch (method) {
        case "getName" -> "CONSOLE";
        case "hasPermission" -> true;
        case "sendMessage" -> send("CONSOLE", args);
        default -> throw new UnsupportedOperationException(method);
    });
    private final TaskScheduler scheduler = stand(TaskScheduler.class, (method, args) -> switch (method) {
        case "schedule" -> {
            // A repeating task waits its period after each run ends.
            Future<?> task = args.length == 4
                    ? executor.schedule((Runnable) args[1], (long) args[2], (TimeUnit) args[3])
                    : executor.scheduleWithFixedDelay((Runnable) args[1], (long) args[2], (long) args[3], (TimeUnit) args[4]);
            tasks.computeIfAbsent((Plugin) args[0], plugin -> new CopyOnWriteArrayList<>()).add(task);
            yield stand(ScheduledTask.class, (taskMethod, taskArgs) -> switch (taskMethod) {
                case "cancel" -> task.cancel(false);
                default -> throw new UnsupportedOperationException(taskMethod);
            });
        }
        case "cancel" -> cancel((Plugin) args[0]);
        default -> throw new UnsupportedOperationException(method);
    });
    private final ProxyConfig config = stand(ProxyConfig.class, (method, args) -> switch (method) {
        // Fixed to false here, where the real proxy reads this from its configuration.
        case "isLogCommands" -> false;
        default -> throw new UnsupportedOperationException(method);
    });
    private final PluginManager pluginManager;

    /** Creates the proxy with a server for each name, then loads and enables the folder's plugins. */
    public BungeeCord(File pluginsFolder, String... serverNames) {
        this.pluginsFolder = pluginsFolder;
        for (String name : serverNames) {
            servers.put(name, stand(ServerInfo.class, (method, args) -> switch (method) {
                case "getName" -> name;
                default -> throw new UnsupportedOperationException(method);
            }));
        }
        ProxyServer.setInstance(this);
        pluginManager = new PluginManager(this);
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    /**
     * Run from a folder that holds plugins/; reads lines from standard input until stop() or the
     * end of input.
     */
    public static void main(String[] servers) throws InterruptedException {
        BungeeCord proxy = new BungeeCord(new File("plugins"), servers);
        Thread input = new Thread(() -> {
            Scanner scanner = new Scanner(System.in);
            while (scanner.hasNextLine()) proxy.input(scanner.nextLine().trim());
            proxy.stop();
        });
        input.setDaemon(true);
        input.start();
        proxy.stopped.await();
    }

    /** "join NAME [PERMISSION...]", "NAME: /COMMAND [ARGS]" or a console command. */
    private void input(String line) {
        if (line.isEmpty()) return;
        String[] words = line.split(" +");
        ProxiedPlayer player = words[0].endsWith(":") ? players.get(words[0].substring(0, words[0].length() - 1)) : null;
        if (words[0].equals("join") && words.length > 1) {
            join(words[1], Arrays.copyOfRange(words, 2, words.length));
        } else if (player != null) {
            pluginManager.dispatchCommand(player, line.substring(words[0].length()).trim().replaceFirst("^/", ""));
        } else {
            pluginManager.dispatchCommand(console, line);
        }
    }

    public ProxiedPlayer join(String name, String... permissions) {
        UUID uuid = UUID.randomUUID();
        ProxiedPlayer player = stand(ProxiedPlayer.class, (method, args) -> switch (method) {
            case "getName" -> name;
            case "getUniqueId" -> uuid;
            // Only the exact strings passed to join count, where the real proxy grants permissions
            // through the groups in its configuration.
            case "hasPermission" -> List.of(permissions).contains(args[0]);
            case "sendMessage" -> send(name, args);
            // Only records and prints the server name, where the real proxy connects the player to
            // that server.
            case "connect" -> {
                String server = ((ServerInfo) args[0]).getName();
                connectedTo.put(name, server);
                System.out.println(name + " connected to " + server);
                yield null;
            }
            default -> throw new UnsupportedOperationException(method);
        });
        players.put(name, player);
        return player;
    }

    /** Prints the message, the last of the arguments, and keeps the line for its receiver. */
    private Object send(String receiver, Object[] args) {
        Object message = args[args.length - 1];
        String text = message instanceof BaseComponent component ? component.toPlainText() : (String) message;
        String line = "[" + receiver + "] " + (args[0] == ChatMessageType.ACTION_BAR ? "(action bar) " : "") + ChatColor.stripColor(text);
        System.out.println(line);
        sent.computeIfAbsent(receiver, name -> new CopyOnWriteArrayList<>()).add(line);
        return null;
    }

    private int cancel(Plugin plugin) {
        List<Future<?>> cancelled = tasks.getOrDefault(plugin, List.of());
        tasks.remove(plugin);
        cancelled.forEach(task -> task.cancel(false));
        return cancelled.size();
    }

    /** An instance of the interface whose members are answered by name; answer throws for the uncalled ones. */
    @SuppressWarnings("unchecked")
    private static <T> T stand(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> answer.apply(method.getName(), args));
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    @Override
    public void stop() {
        if (stopped.getCount() == 0) return;
        for (Plugin plugin : pluginManager.getPlugins()) {
            plugin.onDisable();
            cancel(plugin);
        }
        stopped.countDown();
    }

    /**
     * Gives back the key itself, where the real proxy looks it up in its message bundle and
     * formats it with the arguments.
     */
    @Override public String getTranslation(String name, Object... args) { return name; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
    @Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
    @Override public ServerInfo getServerInfo(String name) { return servers.get(name); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    /**
     * Always empty here, where the real proxy lists the commands disabled in its configuration.
     */
    @Override public Collection<String> getDisabledCommands() { return List.of(); }
    @Override public ProxyConfig getConfig() { return config; }

    @Override
    public void broadcast(BaseComponent message) {
        console.sendMessage(message);
        players.values().forEach(player -> player.sendMessage(message));
    }

    /**
     * From here on each member throws, where the real proxy answers; broadcast(String), for
     * example, reaches every player there.
     */
    @Override public String getName() { throw new UnsupportedOperationException(); }
    @Override public String getVersion() { throw new UnsupportedOperationException(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
    @Override public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
    @Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
    @Override public void stop(String reason) { throw new UnsupportedOperationException(); }
    @Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
    @Override public String getGameVersion() { throw new UnsupportedOperationException(); }
    @Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public int getOnlineCount() { throw new UnsupportedOperationException(); }
    @Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw new UnsupportedOperationException(); }
    @Override public Title createTitle() { throw new UnsupportedOperationException(); }
    @Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
