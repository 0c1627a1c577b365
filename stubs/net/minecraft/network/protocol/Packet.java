// Stand-in for Minecraft 1.20.1 (the host, not served here).
package net.minecraft.network.protocol;

public interface Packet<T> {}
