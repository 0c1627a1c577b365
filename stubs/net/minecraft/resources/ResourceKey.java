// Stand-in for Minecraft 1.20.1 (the host, not served here): the key of a registry entry, such as a dimension.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    @Override public String toString() { return location.toString(); }
}
