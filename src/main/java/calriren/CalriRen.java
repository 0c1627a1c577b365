/*
 * Entry point Forge constructs for the calriren mod: the constructor hands the mod event bus to
 * the block, item and block entity registries, then subscribes two setup handlers, one starting
 * networking and one starting the custom sound manager.
 */
package calriren;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import calriren.client.sound.CustomSoundManager;
import calriren.network.NetworkHandler;
import calriren.registry.BlockEntityRegistry;
import calriren.registry.BlockRegistry;
import calriren.registry.ItemRegistry;

@Mod("calriren")
public class CalriRen {
    public static final Logger LOGGER = LoggerFactory.getLogger("calriren");

    public CalriRen() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        BlockRegistry.BLOCKS.register(modEventBus);
        ItemRegistry.ITEMS.register(modEventBus);
        BlockEntityRegistry.BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);
    }

    private void commonSetup(FMLCommonSetupEvent event) { NetworkHandler.register(); }

    /**
     * FMLClientSetupEvent fires only on a physical client, so a dedicated server never sets up the
     * sound manager.
     */
    private void clientSetup(FMLClientSetupEvent event) { CustomSoundManager.init(); }
}
