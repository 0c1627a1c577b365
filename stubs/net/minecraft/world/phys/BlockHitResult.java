// Stand-in for Minecraft 1.20.1 (the host, not served here): where a right-click hit a block.
package net.minecraft.world.phys;

public class BlockHitResult {}
