// Stand-in for Minecraft 1.20.1's renderer (the host, not served here): keeps the text drawn, in order, instead of pixels.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    public void m_280137_(Font font, String text, int x, int y, int colour) { drawn.add(text); }
    public void m_280488_(Font font, String text, int x, int y, int colour) { drawn.add(text); }
}
