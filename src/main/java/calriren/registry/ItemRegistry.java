/*
 * Declares the placeable item for the speaker block under the same "speaker" id and namespace.
 */
package calriren.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ItemRegistry {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "calriren");

    /**
     * The block is fetched inside the supplier because it does not exist yet when this class
     * loads.
     */
    public static final RegistryObject<Item> SPEAKER_ITEM = ITEMS.register("speaker", () ->
            new BlockItem(BlockRegistry.SPEAKER_BLOCK.get(), new Item.Properties())
    );

}
