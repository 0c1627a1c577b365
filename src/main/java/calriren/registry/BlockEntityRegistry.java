/*
 * Declares the speaker block entity type, built from the speaker block entity constructor and
 * bound to the speaker block from BlockRegistry.
 */
package calriren.registry;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import calriren.block.entity.SpeakerBlockEntity;

public class BlockEntityRegistry {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "calriren");

    public static final RegistryObject<BlockEntityType<SpeakerBlockEntity>> SPEAKER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("speaker", () ->
                    BlockEntityType.Builder.m_155273_(SpeakerBlockEntity::new, BlockRegistry.SPEAKER_BLOCK.get())
                            .m_58966_(null)
            );
}
