// Stand-in for Forge 47's mod loader (not served here): constructs a @Mod class, then fires registration
// (blocks, items, block entity types), common setup and client setup on its event bus.
package net.minecraftforge.fml.javafmlmod;

import java.util.List;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    public static void load(Class<?> modClass) throws ReflectiveOperationException {
        if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(modClass + " has no @Mod");
        FMLJavaModLoadingContext.current = new FMLJavaModLoadingContext();
        modClass.getConstructor().newInstance();
        IEventBus bus = FMLJavaModLoadingContext.current.getModEventBus();
        List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.BLOCK_ENTITY_TYPES)
                .forEach(registry -> bus.post(new RegisterEvent(registry)));
        bus.post(new FMLCommonSetupEvent());
        bus.post(new FMLClientSetupEvent());
    }
}
