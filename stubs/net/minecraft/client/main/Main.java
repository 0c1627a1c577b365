// Stand-in for the Minecraft 1.20.1 game (the host, not served here): a server and a client level for each
// dimension, one player, and the player's actions read as commands, one a line (see the README).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.fml.javafmlmod.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Unlike Minecraft's own Main, which parses launch options and opens the game window, this runs a
 * text-driven game. boot opens the sound device through Minecraft and then loads the mod. Each new
 * Main is a fresh world with a server and a client level per dimension and the player in the
 * overworld. run applies one command line to both sides of the player's dimension and answers in
 * text, while tick sleeps 50 ms a tick and skips ticking while a pausing screen is open. main
 * loads the world file, runs standard input line by line, then saves and closes the sound device.
 */
public class Main {
    /** One line a block entity: dimension x y z block {tag} */
    public static final String WORLD_FILE = "speakers.txt";
    private static final Pattern TAG_ENTRY = Pattern.compile("(\\w+):(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}]*)");

    private final Minecraft mc = Minecraft.m_91087_();
    private final Map<String, Level[]> levels = new LinkedHashMap<>();
    public final LocalPlayer player;
    public final ServerPlayer serverPlayer;

    public static void main(String[] args) throws Exception {
        boot(new File(args.length > 0 ? args[0] : "run"));
        Main game = new Main();
        game.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) System.out.print(game.run(line));
        game.save();
        game.mc.stop();
    }

    /** Starts the game in that directory (sound device first) and loads the mod as Forge does. */
    public static void boot(File gameDirectory) throws ReflectiveOperationException {
        gameDirectory.mkdirs();
        new Minecraft(gameDirectory);
        ModLoader.load(Class.forName("calriren.CalriRen"));
    }

    /** A new world, the player in the overworld at 0 0 0. */
    public Main() {
        Level[] overworld = levels("minecraft:overworld");
        serverPlayer = new ServerPlayer(overworld[0]);
        player = new LocalPlayer(overworld[1]);
        mc.serverPlayer = serverPlayer;
        mc.f_91074_ = player;
        mc.f_91073_ = overworld[1];
        mc.m_91152_(null);
    }

    private Level[] levels(String dimension) {
        return levels.computeIfAbsent(dimension, name -> {
            ResourceKey<Level> key = new ResourceKey<>(new ResourceLocation(name));
            Level server = new Level(key, false);
            server.client = new Level(key, true);
            return new Level[] {server, server.client};
        });
    }

    /** The server's and the client's level where the player is. */
    public Level[] here() { return levels(player.level.m_46472_().toString()); }

    public String run(String line) {
        String[] words = line.trim().split("\\s+");
        StringBuilder out = new StringBuilder();
        try {
            switch (words[0]) {
                case "" -> {}
                case "hold" -> {
                    Item item = words[1].equals("nothing") ? null : ForgeRegistries.ITEMS.getValue(new ResourceLocation(words[1]));
                    if (item == null && !words[1].equals("nothing")) return "no item " + words[1] + "\n";
                    boolean offhand = words.length > 2 && words[2].equals("offhand");
                    for (Player p : new Player[] {player, serverPlayer}) {
                        if (offhand) p.offHand = new ItemStack(item); else p.mainHand = new ItemStack(item);
                    }
                    out.append("holding ").append(words[1]).append(offhand ? " in the off hand\n" : "\n");
                }
                case "place" -> {
                    if (!(player.mainHand.getItem() instanceof BlockItem item)) return "hold a block item first\n";
                    BlockPos pos = pos(words, 1);
                    for (Level level : here()) level.setBlock(pos, item.getBlock().defaultBlockState());
                    out.append("placed ").append(ForgeRegistries.BLOCKS.getKey(item.getBlock())).append(" at ").append(text(pos))
                            .append(", render shape ").append(item.getBlock().m_7514_(item.getBlock().defaultBlockState())).append('\n');
                }
                case "use" -> {
                    BlockPos pos = pos(words, 1);
                    // Calls the block's use directly on each side, client first, with a blank hit
                    // result, whereas in the game the client's click reaches the server as a
                    // packet.
                    out.append("client: ").append(use(here()[1], player, pos)).append(", server: ").append(use(here()[0], serverPlayer, pos)).append('\n');
                    if (mc.screen != null) out.append(show());
                }
                case "show" -> out.append(show());
                case "click" -> {
                    String text = line.trim().split("\\s+", 2)[1];
                    AbstractWidget button = widget(w -> w instanceof Button && w.f_93623_ && w.getMessage().getString().equals(text));
                    if (button == null) return "no active button " + text + "\n";
                    ((Button) button).onPress();
                    out.append(mc.screen == null ? "screen closed\n" : show());
                }
                case "type" -> {
                    String[] parts = line.trim().split("\\s+", 3);
                    AbstractWidget box = widget(w -> w instanceof EditBox && w.getMessage().getString().equals(parts[1]));
                    if (box == null) return "no edit box " + parts[1] + "\n";
                    ((EditBox) box).m_94144_(parts.length > 2 ? parts[2] : "");
                    out.append(parts[1]).append(": ").append(((EditBox) box).m_94155_()).append('\n');
                }
                case "move" -> {
                    for (Player p : new Player[] {player, serverPlayer}) {
                        p.x = Double.parseDouble(words[1]);
                        p.y = Double.parseDouble(words[2]);
                        p.z = Double.parseDouble(words[3]);
                    }
                    out.append("at ").append(player.x).append(' ').append(player.y).append(' ').append(player.z).append('\n');
                }
                case "power" -> {
                    BlockPos pos = pos(words, 1);
                    for (Level level : here()) level.setPowered(pos, words[4].equals("on"));
                    out.append("power at ").append(text(pos)).append(": ").append(words[4]).append('\n');
                }
                case "break" -> {
                    BlockPos pos = pos(words, 1);
                    for (Level level : here()) level.setBlock(pos, Blocks.AIR.defaultBlockState());
                    out.append("broke ").append(text(pos)).append('\n');
                }
                case "dimension" -> {
                    Level[] target = levels(new ResourceLocation(words[1]).toString());
                    serverPlayer.level = target[0];
                    player.level = target[1];
                    mc.f_91073_ = target[1];
                    out.append("in ").append(target[1].m_46472_()).append('\n');
                }
                case "volume" -> {
                    mc.f_91066_.setSoundSourceVolume(SoundSource.valueOf(words[1].toUpperCase()), Float.parseFloat(words[2]));
                    out.append(words[1]).append(" volume ").append(words[2]).append('\n');
                }
                case "inspect" -> {
                    BlockPos pos = pos(words, 1);
                    for (Level level : here()) {
                        BlockEntity blockEntity = level.m_7702_(pos);
                        out.append(level.f_46443_ ? "client: " : "server: ").append(blockEntity == null ? "no block entity" : blockEntity.m_187482_()).append('\n');
                    }
                }
                case "tick" -> out.append(tick(Integer.parseInt(words[1])));
                default -> out.append("unknown command ").append(words[0]).append('\n');
            }
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            return "bad arguments for " + words[0] + ": " + line.trim() + "\n";
        }
        return out.toString();
    }

    private static BlockPos pos(String[] words, int first) {
        return new BlockPos(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    private static String text(BlockPos pos) { return pos.x() + " " + pos.y() + " " + pos.z(); }

    private static InteractionResult use(Level level, Player player, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.m_60734_().m_6227_(state, level, pos, player, InteractionHand.MAIN_HAND, new BlockHitResult());
    }

    private AbstractWidget widget(java.util.function.Predicate<AbstractWidget> test) {
        return mc.screen == null ? null : mc.screen.widgets.stream().filter(test).findFirst().orElse(null);
    }

    private String show() {
        if (mc.screen == null) return "no screen open\n";
        GuiGraphics graphics = new GuiGraphics();
        mc.screen.m_88315_(graphics, 0, 0, 0.0f);
        return "screen " + mc.screen.getTitle().getString() + ":\n  " + String.join("\n  ", graphics.drawn) + "\n";
    }

    /** N game ticks, 20 a second in real time; a pause screen holds the game still. */
    private String tick(int count) {
        Level[] here = here();
        here[1].particles.clear();
        mc.m_91397_().stops = 0;
        for (int i = 0; i < count; i++) {
            LockSupport.parkNanos(50_000_000L);
            if (mc.screen != null && mc.screen.m_7043_()) continue;
            for (Level level : here) level.tick();
        }
        StringBuilder out = new StringBuilder("tick ").append(here[1].m_46467_()).append(": ").append(here[1].particles.size()).append(" particles");
        if (!here[1].particles.isEmpty()) {
            double[] min = here[1].particles.get(0).clone(), max = min.clone();
            for (double[] p : here[1].particles) {
                for (int axis = 0; axis < 3; axis++) {
                    min[axis] = Math.min(min[axis], p[axis]);
                    max[axis] = Math.max(max[axis], p[axis]);
                }
            }
            out.append(String.format(" from %.1f %.1f %.1f to %.1f %.1f %.1f", min[0], min[1], min[2], max[0], max[1], max[2]));
        }
        return out.append(mc.m_91397_().stops > 0 ? "; game music stopped\n" : "; game music not stopped\n").toString();
    }

    /** The world's block entities from the world file, each placed on both sides and loaded on the server, which sends it on. */
    public void load() throws IOException {
        File file = new File(mc.f_91069_, WORLD_FILE);
        if (!file.exists()) return;
        for (String line : Files.readAllLines(file.toPath())) {
            String[] fields = line.trim().split(" ", 6);
            if (fields.length < 6) continue;
            Level[] sides = levels(fields[0]);
            BlockPos pos = pos(fields, 1);
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(fields[4]));
            if (block == null) continue;
            for (Level level : sides) level.setBlock(pos, block.defaultBlockState());
            sides[0].m_7702_(pos).m_142466_(parseTag(fields[5]));
            sides[0].m_7260_(pos, block.defaultBlockState(), block.defaultBlockState(), 3);
        }
    }

    public void save() throws IOException {
        // Unlike the game's region files, the world is one text file of block entities, rewritten
        // whole and only when some server level is marked unsaved.
        if (levels.values().stream().noneMatch(sides -> sides[0].unsaved)) return;
        StringBuilder text = new StringBuilder();
        levels.forEach((dimension, sides) -> sides[0].blockEntities().forEach(blockEntity -> text.append(dimension).append(' ')
                .append(text(blockEntity.m_58899_())).append(' ').append(ForgeRegistries.BLOCKS.getKey(blockEntity.m_58900_().m_60734_()))
                .append(' ').append(blockEntity.m_187482_()).append('\n')));
        Files.writeString(new File(mc.f_91069_, WORLD_FILE).toPath(), text);
    }

    /**
     * Minecraft's tag parser also reads bytes, doubles, lists and nested tags, and turns true and
     * false into bytes. This one reads only quoted text, true or false as booleans, numbers ending
     * in f as floats and anything else as ints.
     */
    private static CompoundTag parseTag(String text) {
        CompoundTag tag = new CompoundTag();
        Matcher entry = TAG_ENTRY.matcher(text);
        while (entry.find()) {
            String key = entry.group(1), value = entry.group(2).trim();
            if (value.startsWith("\"")) tag.m_128359_(key, value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1"));
            else if (value.equals("true") || value.equals("false")) tag.m_128379_(key, Boolean.parseBoolean(value));
            else if (value.endsWith("f")) tag.m_128350_(key, Float.parseFloat(value));
            else tag.m_128405_(key, Integer.parseInt(value));
        }
        return tag;
    }
}
