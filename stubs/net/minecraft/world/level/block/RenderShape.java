// Stand-in for Minecraft 1.20.1 (the host, not served here).
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, MODEL }
