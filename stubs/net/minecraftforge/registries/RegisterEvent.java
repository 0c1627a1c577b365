// Stand-in for Forge 47 (not served here): fired once for each registry, when its entries are to be made.
package net.minecraftforge.registries;

public record RegisterEvent(ForgeRegistry<?> registry) {}
