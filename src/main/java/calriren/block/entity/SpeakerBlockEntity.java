/*
 * Holds one speaker's settings, namely sound file, volume, zone size in blocks, priority, and
 * power and fade options, and writes and reads them as tagged data. Loading uses a ZoneVersion
 * number to convert older layouts: version 1 stored half sizes under Radius and Height, version 2
 * has no Depth, and versions below 4 have their Priority ignored. The client-sync packet and tag
 * are built from this entity. clientTick passes the settings to CustomSoundManager on each client
 * tick, watches the player's dimension through a static field shared by every speaker, and draws a
 * particle outline of the zone while the speaker item is held or a preview is counting down.
 */
package calriren.block.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import calriren.client.sound.CustomSoundManager;
import calriren.registry.BlockEntityRegistry;
import calriren.registry.ItemRegistry;

public class SpeakerBlockEntity extends BlockEntity {
    /**
     * An empty name means no track; SpeakerScreen stores its "EMPTY" list entry as this empty
     * string.
     */
    public String soundFileName = "";
    public float volume = 1.0f;
    /**
     * Full zone size in blocks along X (width), Z (depth) and Y (height), centred on the block's
     * centre; see drawZoneOutline.
     */
    public int width = 20;
    public int depth = 20;
    public int height = 20;
    /**
     * Loaded only from version 4 tags; anything older comes back as 0.
     */
    public int priority = 0;

    public boolean requiresPower = false;
    public boolean fadeIn = true;
    public boolean fadeOut = true;
    /**
     * SpeakerScreen clamps edits to between 0.1 and 30.
     */
    public float fadeDuration = 2.0f;
    public boolean continuePlayback = true;

    /**
     * Counts down once per client tick. While it is above 0, the outline is drawn even without the
     * item in hand. SpeakerScreen's preview sets it to 200.
     */
    public int previewTicks = 0;
    /**
     * Shared by all speakers. The first speaker to tick after a dimension change stops every sound
     * and updates this field, and the others then see no change and tick normally.
     */
    private static ResourceKey<Level> lastDimension = null;

    public SpeakerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityRegistry.SPEAKER_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Version 4 marks the current layout, with full sizes, Depth and Priority; the reader keys
        // every conversion off this number.
        tag.m_128405_("ZoneVersion", 4);
        tag.m_128359_("SoundFile", soundFileName);
        tag.m_128350_("Volume", volume);
        tag.m_128405_("Width", width);
        tag.m_128405_("Depth", depth);
        tag.m_128405_("Height", height);
        tag.m_128405_("Priority", priority);
        tag.m_128379_("RequiresPower", requiresPower);
        tag.m_128379_("FadeIn", fadeIn);
        tag.m_128379_("FadeOut", fadeOut);
        tag.m_128350_("FadeDuration", fadeDuration);
        tag.m_128379_("ContinuePlayback", continuePlayback);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        soundFileName = tag.m_128461_("SoundFile");
        if (tag.m_128441_("Volume")) volume = tag.m_128457_("Volume");

        // A tag with no ZoneVersion is read as version 1.
        int version = tag.m_128441_("ZoneVersion") ? tag.m_128451_("ZoneVersion") : 1;
        if (version >= 2) {
            if (tag.m_128441_("Width")) width = tag.m_128451_("Width");
            if (tag.m_128441_("Height")) height = tag.m_128451_("Height");
            // A version 2 tag, or a later one missing Depth, copies width into depth, so the zone
            // is square in plan.
            if (version >= 3 && tag.m_128441_("Depth")) {
                depth = tag.m_128451_("Depth");
            } else {
                depth = width;
            }
        } else {
            // Version 1 stored half-extents (radius and half-height); convert to full sizes
            if (tag.m_128441_("Radius")) {
                int legacyRadius = tag.m_128451_("Radius");
                // For example, Radius 5 becomes width and depth 10; a Radius of 0 or below is
                // raised to 1.
                width = Math.max(1, legacyRadius * 2);
                depth = width;
            }
            if (tag.m_128441_("Height")) {
                int legacyHeight = tag.m_128451_("Height");
                height = Math.max(1, legacyHeight * 2);
            }
        }

        // A Priority value in a tag older than version 4 is discarded, and the field is reset to
        // 0.
        if (version >= 4 && tag.m_128441_("Priority")) priority = tag.m_128451_("Priority"); else priority = 0;
        // A missing flag keeps its current value, which for a new entity is the field default.
        if (tag.m_128441_("RequiresPower")) requiresPower = tag.m_128471_("RequiresPower");
        if (tag.m_128441_("FadeIn")) fadeIn = tag.m_128471_("FadeIn");
        if (tag.m_128441_("FadeOut")) fadeOut = tag.m_128471_("FadeOut");
        if (tag.m_128441_("FadeDuration")) fadeDuration = tag.m_128457_("FadeDuration");
        if (tag.m_128441_("ContinuePlayback")) continuePlayback = tag.m_128471_("ContinuePlayback");
    }

    @Nullable @Override public Packet<ClientGamePacketListener> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public CompoundTag m_5995_() { return m_187482_(); }

    @Override
    public void m_7651_() {
        // The sound at this position is stopped only when a level is set and it is client-side;
        // super still runs either way.
        if (this.f_58857_ != null && this.f_58857_.f_46443_) CustomSoundManager.stopSound(this.f_58858_);
        super.m_7651_();
    }

    /**
     * Runs for each speaker on the client. It returns early without a local player, handles
     * dimension changes, passes the settings and the power state to CustomSoundManager.tickSound,
     * and then counts down the preview and draws the outline.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, SpeakerBlockEntity blockEntity) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        // On a dimension change, stop everything and skip this tick
        ResourceKey<Level> currentDim = player.m_9236_().m_46472_();
        // The first call only records the dimension.
        if (lastDimension == null) lastDimension = currentDim;
        else if (!lastDimension.equals(currentDim)) {
            CustomSoundManager.stopAllSounds();
            lastDimension = currentDim;
            // This speaker skips tickSound for this one tick; later speakers see the updated field
            // and tick normally.
            return;
        }

        boolean hasRedstonePower = level.m_276867_(pos);
        // With requiresPower false the sound may play regardless; with it true, it may play only
        // while hasRedstonePower is true.
        boolean canPlay = !blockEntity.requiresPower || hasRedstonePower;

        // Called on every tick, including when canPlay is false; how a sound that may not play is
        // handled is left to CustomSoundManager.
        CustomSoundManager.tickSound(
                pos,
                blockEntity.soundFileName,
                blockEntity.volume,
                blockEntity.width,
                blockEntity.depth,
                blockEntity.height,
                blockEntity.priority,
                blockEntity.fadeIn,
                blockEntity.fadeOut,
                blockEntity.fadeDuration,
                blockEntity.continuePlayback,
                canPlay
        );

        // Checks both hand items against the speaker item.
        boolean holdingItem = player.m_21205_().m_150930_(ItemRegistry.SPEAKER_ITEM.get()) || player.m_21206_().m_150930_(ItemRegistry.SPEAKER_ITEM.get());
        if (blockEntity.previewTicks > 0) blockEntity.previewTicks--;

        // Drawn only when the level's time value is a multiple of 4, which cuts how often the many
        // outline particles are spawned.
        if ((holdingItem || blockEntity.previewTicks > 0) && level.m_46467_() % 4 == 0) {
            drawZoneOutline(level, pos, blockEntity.width, blockEntity.depth, blockEntity.height);
        }
    }

    /**
     * The box is centred on the block's centre, so each side extends half the size: width 20 at
     * block x 0 gives x from -9.5 to 10.5. Draws four bottom edges, four top edges and four
     * vertical edges, then one particle at the centre.
     */
    private static void drawZoneOutline(Level level, BlockPos pos, int width, int depth, int height) {
        double centerX = pos.m_123341_() + 0.5;
        double centerY = pos.m_123342_() + 0.5;
        double centerZ = pos.m_123343_() + 0.5;

        double halfX = width / 2.0;
        double halfY = height / 2.0;
        double halfZ = depth / 2.0;

        double minX = centerX - halfX;
        double maxX = centerX + halfX;
        double minY = centerY - halfY;
        double maxY = centerY + halfY;
        double minZ = centerZ - halfZ;
        double maxZ = centerZ + halfZ;

        lineX(level, minX, maxX, minY, minZ);
        lineX(level, minX, maxX, minY, maxZ);
        lineZ(level, minZ, maxZ, minY, minX);
        lineZ(level, minZ, maxZ, minY, maxX);
        lineX(level, minX, maxX, maxY, minZ);
        lineX(level, minX, maxX, maxY, maxZ);
        lineZ(level, minZ, maxZ, maxY, minX);
        lineZ(level, minZ, maxZ, maxY, maxX);
        lineY(level, minY, maxY, minX, minZ);
        lineY(level, minY, maxY, minX, maxZ);
        lineY(level, minY, maxY, maxX, minZ);
        lineY(level, minY, maxY, maxX, maxZ);

        level.m_7106_(ParticleTypes.f_123810_, centerX, centerY, centerZ, 0.0D, 0.0D, 0.0D);
    }

    // Each edge gets a particle every block, or 65 spread along it when it is longer, so a huge zone can't stall the client
    private static void lineX(Level level, double startX, double endX, double y, double z) {
        // For example, an edge of length 20 steps by 1 and gets 21 particles, while one of length
        // 128 steps by 2 and gets 65; sizes are at least 1, so the step is never 0.
        for (double x = startX; x <= endX; x += Math.max(1.0, (endX - startX) / 64.0)) {
            particle(level, x, y, z);
        }
    }

    private static void lineY(Level level, double startY, double endY, double x, double z) {
        for (double y = startY; y <= endY; y += Math.max(1.0, (endY - startY) / 64.0)) {
            particle(level, x, y, z);
        }
    }

    /**
     * The parameters are y then x, in the reverse of lineY's x then z order; the calls in
     * drawZoneOutline pass them in that order.
     */
    private static void lineZ(Level level, double startZ, double endZ, double y, double x) {
        for (double z = startZ; z <= endZ; z += Math.max(1.0, (endZ - startZ) / 64.0)) {
            particle(level, x, y, z);
        }
    }

    private static void particle(Level level, double x, double y, double z) {
        // Zero velocity keeps each particle in place on the outline.
        level.m_7106_(ParticleTypes.f_123810_, x, y, z, 0.0D, 0.0D, 0.0D);
    }
}
