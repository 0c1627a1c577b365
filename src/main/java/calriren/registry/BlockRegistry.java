/*
 * Declares the speaker block under the mod's namespace through a deferred register that creates
 * the block when the registry event fires.
 */
package calriren.registry;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import calriren.block.SpeakerBlock;

public class BlockRegistry {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "calriren");

    /**
     * ItemRegistry and BlockEntityRegistry both read this object, so it must be registered before
     * their suppliers run.
     */
    public static final RegistryObject<Block> SPEAKER_BLOCK =
            BLOCKS.register("speaker", () -> new SpeakerBlock(BlockBehaviour.Properties.m_284310_().m_60955_().m_60913_(-1.0F, 3600000.0F))
            );
}
