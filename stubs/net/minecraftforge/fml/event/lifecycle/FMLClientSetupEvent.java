// Stand-in for Forge 47 (not served here).
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent {}
