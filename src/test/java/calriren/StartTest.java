/*
 * Checks that loading the mod registers one id for the speaker block, its block item and a block
 * entity type that creates speaker block entities. It also checks that the music folder exists,
 * and that an update packet from the client sets every setting of the server's speaker.
 */
package calriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import calriren.block.SpeakerBlock;
import calriren.block.entity.SpeakerBlockEntity;
import calriren.network.NetworkHandler;
import calriren.network.UpdateSpeakerPacket;

class StartTest extends GameTest {
    @Test
    void theModLoadsAndItsPacketReachesTheServerWithEveryField() {
        ResourceLocation id = new ResourceLocation("calriren:speaker");
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        assertInstanceOf(SpeakerBlock.class, block);
        assertSame(block, ((BlockItem) ForgeRegistries.ITEMS.getValue(id)).getBlock());
        assertInstanceOf(SpeakerBlockEntity.class, ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id).create(new BlockPos(0, 0, 0), block.defaultBlockState()));
        assertTrue(music.isDirectory());

        place(0, "", false);
        run("move 0 64 0");
        // Arguments come in the order the assertion reads them: track, volume, width, depth,
        // height, priority, the power, fade-in and fade-out flags, fade duration and re-entry
        // flag. The player stands at the speaker first, since the server ignores saves from beyond
        // 8 blocks.
        NetworkHandler.CHANNEL.sendToServer(new UpdateSpeakerPacket(new BlockPos(0, 64, 0), "alpha.wav", 0.25f, 3, 4, 5, 6, true, false, true, 7.5f, false));
        SpeakerBlockEntity s = speaker(SERVER, 0);
        assertEquals(List.of("alpha.wav", 0.25f, 3, 4, 5, 6, true, false, true, 7.5f, false),
                List.of(s.soundFileName, s.volume, s.width, s.depth, s.height, s.priority, s.requiresPower, s.fadeIn, s.fadeOut, s.fadeDuration, s.continuePlayback));
    }
}
