/*
 * Creates the mod's network channel and registers its single message, the client-to-server speaker
 * update, under id 0.
 */
package calriren.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
    /**
     * Both sides must match this string exactly, because the two accept checks below use equals;
     * change it whenever a message's byte layout changes.
     */
    private static final String PROTOCOL_VERSION = "2";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("calriren", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    public static void register() {
        int id = 0;

        CHANNEL.messageBuilder(UpdateSpeakerPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(UpdateSpeakerPacket::encode)
                .decoder(UpdateSpeakerPacket::new)
                .consumerMainThread(UpdateSpeakerPacket::handle)
                .add();
    }
}
