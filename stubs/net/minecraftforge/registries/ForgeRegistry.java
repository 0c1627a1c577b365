// Stand-in for Forge 47 (not served here): one registry's entries by id.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    void register(ResourceLocation id, V value) { entries.put(id, value); }

    /**
     * Unknown id gives null here; Forge's defaulted registries give their default.
     */
    @Nullable public V getValue(ResourceLocation id) { return entries.get(id); }

    @Nullable
    public ResourceLocation getKey(V value) {
        return entries.entrySet().stream().filter(entry -> entry.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }
}
