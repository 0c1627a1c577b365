/*
 * Defines a block that draws no model of its own and carries a SpeakerBlockEntity. Using it on the
 * client side opens a SpeakerScreen for that entity. When it is replaced by a different block, its
 * sound is stopped through CustomSoundManager on the client. A ticker is handed out only on the
 * client side, and it runs SpeakerBlockEntity.clientTick.
 */
package calriren.block;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import calriren.block.entity.SpeakerBlockEntity;
import calriren.client.gui.SpeakerScreen;
import calriren.client.sound.CustomSoundManager;
import calriren.registry.BlockEntityRegistry;

public class SpeakerBlock extends Block implements EntityBlock {
    public SpeakerBlock(BlockBehaviour.Properties properties) { super(properties); }
    /**
     * RenderShape.INVISIBLE keeps the block's own model from being drawn, so in the world the zone
     * shows only through the particle outline its block entity draws.
     */
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // On the client side, the screen opens only if the entity at pos is a SpeakerBlockEntity;
        // otherwise nothing opens, but SUCCESS is still returned.
        if (level.f_46443_) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof SpeakerBlockEntity speaker) {
                Minecraft.m_91087_().m_91152_(new SpeakerScreen(speaker));
            }
            return InteractionResult.SUCCESS;
        }
        // The server does nothing on use; edits reach it through the UpdateSpeakerPacket that
        // SpeakerScreen sends.
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Comparing block types stops a state change of this same block from cutting the sound;
        // only removal or replacement by another block stops it, and only on the client, where
        // playback lives.
        if (!state.m_60713_(newState.m_60734_())) {
            if (level.f_46443_) CustomSoundManager.stopSound(pos);
        }
        // super runs in every case, after the sound is stopped, so the base removal handling is
        // never skipped.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Nullable @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new SpeakerBlockEntity(pos, state); }
    @Nullable @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the client side ticks: playback and outline particles are client-only
        if (!level.f_46443_) return null;
        return createTickerHelper(type, BlockEntityRegistry.SPEAKER_BLOCK_ENTITY.get(), SpeakerBlockEntity::clientTick);
    }
    /**
     * Returns the ticker only when the requested type is the speaker's own registered type; the
     * unchecked cast holds because the two types are then the same object, and null is returned
     * for any other type.
     */
    @SuppressWarnings("unchecked")
    @Nullable private static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> createTickerHelper(BlockEntityType<A> expected, BlockEntityType<E> actual, BlockEntityTicker<? super E> ticker) { return actual == expected ? (BlockEntityTicker<A>) ticker : null; }
}
