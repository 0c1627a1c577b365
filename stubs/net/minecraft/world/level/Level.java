// Stand-in for Minecraft 1.20.1 (the host, not served here): one side's level of one dimension, with its blocks,
// block entities and their tickers, redstone power, game time and (on a client) the particles added to it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class Level {
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    @SuppressWarnings("rawtypes")
    private final Map<BlockPos, BlockEntityTicker> tickers = new LinkedHashMap<>();
    private final Set<BlockPos> powered = new HashSet<>();
    private long gameTime;
    /** Particles added on a client, each {x, y, z}. */
    public final List<double[]> particles = new ArrayList<>();
    /** On a server: the client level that its block updates are sent to. */
    @Nullable public Level client;
    public boolean unsaved;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public long m_46467_() { return gameTime; }
    public boolean m_276867_(BlockPos pos) { return powered.contains(pos); }
    /** Whether the player may interact at pos: always here, as this world has no spawn protection or world border. */
    public boolean m_7966_(Player player, BlockPos pos) { return true; }

    public void setPowered(BlockPos pos, boolean on) {
        if (on) powered.add(pos); else powered.remove(pos);
    }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    @Nullable public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    public Collection<BlockEntity> blockEntities() { return blockEntities.values(); }

    /** The old block's m_6810_ runs; an EntityBlock gets its block entity from m_142194_ and its ticker from m_142354_. */
    public void setBlock(BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        blocks.put(pos, state);
        unsaved = true;
        old.m_60734_().m_6810_(old, this, pos, state, false);
        if (state.m_60734_() instanceof EntityBlock entityBlock && !blockEntities.containsKey(pos)) {
            BlockEntity blockEntity = entityBlock.m_142194_(pos, state);
            if (blockEntity == null) return;
            blockEntity.setLevel(this);
            blockEntities.put(pos, blockEntity);
            BlockEntityTicker<?> ticker = entityBlock.m_142354_(this, state, blockEntity.getType());
            if (ticker != null) tickers.put(pos, ticker);
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        tickers.remove(pos);
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.m_7651_();
    }

    @SuppressWarnings("unchecked")
    public void tick() {
        gameTime++;
        new ArrayList<>(tickers.entrySet()).forEach(entry -> {
            BlockEntity blockEntity = blockEntities.get(entry.getKey());
            if (blockEntity != null) entry.getValue().tick(this, entry.getKey(), blockEntity.m_58900_(), blockEntity);
        });
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        if (f_46443_) particles.add(new double[] {x, y, z});
    }

    /** On a server, sends the block entity's update packet to the client, whose block entity loads its tag. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = m_7702_(pos);
        if (f_46443_ || client == null || blockEntity == null) return;
        if (blockEntity.m_58483_() instanceof ClientboundBlockEntityDataPacket packet) {
            BlockEntity target = client.m_7702_(packet.pos());
            if (target != null) target.m_142466_(packet.tag());
        }
    }
}
