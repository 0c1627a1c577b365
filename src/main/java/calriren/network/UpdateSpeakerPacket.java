/*
 * Carries a speaker's full set of settings from a client to the server and applies them there. The
 * client builds it with the field constructor, encode writes the fields to the buffer, and the
 * buffer constructor reads them back on the server in the same order. On the server, handle runs
 * queued work that checks the sender against the target position. It then copies every field onto
 * the speaker block entity found there and sends a block update so clients see the change.
 */
package calriren.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;

import calriren.block.entity.SpeakerBlockEntity;

public class UpdateSpeakerPacket {
    /**
     * Position of the speaker to update; handle looks up the block entity here and ignores the
     * packet unless it is a speaker.
     */
    private final BlockPos pos;
    private final String soundFile;
    private final float volume;
    private final int width;
    private final int depth;
    private final int height;
    private final int priority;
    private final boolean requiresPower;
    private final boolean fadeIn;
    private final boolean fadeOut;
    private final float fadeDuration;
    private final boolean continuePlayback;

    public UpdateSpeakerPacket(BlockPos pos, String soundFile, float volume, int width, int depth, int height,
                               int priority, boolean requiresPower, boolean fadeIn, boolean fadeOut, float fadeDuration,
                               boolean continuePlayback) {
        this.pos = pos;
        this.soundFile = soundFile;
        this.volume = volume;
        this.width = width;
        this.depth = depth;
        this.height = height;
        this.priority = priority;
        this.requiresPower = requiresPower;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.fadeDuration = fadeDuration;
        this.continuePlayback = continuePlayback;
    }

    /**
     * Fields must be read in exactly the order and types that encode writes them; otherwise every
     * later field is misread. For example, swapping the width and depth reads would silently swap
     * those two values.
     */
    public UpdateSpeakerPacket(FriendlyByteBuf buffer) {
        this.pos = buffer.m_130135_();
        this.soundFile = buffer.m_130277_();
        this.volume = buffer.readFloat();
        this.width = buffer.readInt();
        this.depth = buffer.readInt();
        this.height = buffer.readInt();
        this.priority = buffer.readInt();
        this.requiresPower = buffer.readBoolean();
        this.fadeIn = buffer.readBoolean();
        this.fadeOut = buffer.readBoolean();
        this.fadeDuration = buffer.readFloat();
        this.continuePlayback = buffer.readBoolean();
    }

    /**
     * Writes all twelve fields; any field added here needs a matching read in the buffer
     * constructor and a new protocol version string in NetworkHandler.
     */
    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130064_(pos);
        buffer.m_130070_(soundFile);
        buffer.writeFloat(volume);
        buffer.writeInt(width);
        buffer.writeInt(depth);
        buffer.writeInt(height);
        buffer.writeInt(priority);
        buffer.writeBoolean(requiresPower);
        buffer.writeBoolean(fadeIn);
        buffer.writeBoolean(fadeOut);
        buffer.writeFloat(fadeDuration);
        buffer.writeBoolean(continuePlayback);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return; // Ensure server-side processing
            // Only a player who could use the speaker may change it: within 8 blocks of it and allowed to interact there
            if (sender.m_20275_(this.pos.m_123341_() + 0.5D, this.pos.m_123342_() + 0.5D, this.pos.m_123343_() + 0.5D) > 64.0D
                    || !sender.m_9236_().m_7966_(sender, this.pos)) return;

            // If the block at the position is no longer a speaker, for example because it was
            // broken before the packet arrived, the packet has no effect.
            BlockEntity be = sender.m_9236_().m_7702_(this.pos);
            if (be instanceof SpeakerBlockEntity speakerBlockEntity) {
                speakerBlockEntity.soundFileName = this.soundFile;
                speakerBlockEntity.volume = this.volume;
                speakerBlockEntity.width = this.width;
                speakerBlockEntity.depth = this.depth;
                speakerBlockEntity.height = this.height;
                speakerBlockEntity.priority = this.priority;
                speakerBlockEntity.requiresPower = this.requiresPower;
                speakerBlockEntity.fadeIn = this.fadeIn;
                speakerBlockEntity.fadeOut = this.fadeOut;
                speakerBlockEntity.fadeDuration = this.fadeDuration;
                speakerBlockEntity.continuePlayback = this.continuePlayback;

                // Mark the block entity as changed and notify clients
                speakerBlockEntity.m_6596_();

                // Use the correct BlockState when notifying clients
                BlockState state = speakerBlockEntity.m_58900_(); // Get the current BlockState
                sender.m_9236_().m_7260_(this.pos, state, state, 3); // Flags: update neighbours and notify clients
            }
        });
        // The packet is marked handled right after the work is queued, so it counts as consumed
        // whether or not the queued checks later reject it.
        context.setPacketHandled(true);
    }
}
