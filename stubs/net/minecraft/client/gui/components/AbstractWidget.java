// Stand-in for Minecraft 1.20.1 (the host, not served here): a widget draws its text, and whether it is active.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean f_93623_ = true;
    private Component message;

    protected AbstractWidget(Component message) { this.message = message; }

    public Component getMessage() { return message; }
    public void m_93666_(Component message) { this.message = message; }

    protected abstract String text();

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawn.add(text() + (f_93623_ ? "" : " (inactive)"));
    }
}
