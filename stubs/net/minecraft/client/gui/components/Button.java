// Stand-in for Minecraft 1.20.1 (the host, not served here).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Keeps only a message and a press action; unlike Minecraft's, its builder ignores position and
 * size.
 */
public class Button extends AbstractWidget {
    private final OnPress onPress;

    private Button(Component message, OnPress onPress) {
        super(message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void onPress() { onPress.onPress(this); }

    @Override protected String text() { return "[" + getMessage().getString() + "]"; }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) { return this; }
        public Button m_253136_() { return new Button(message, onPress); }
    }
}
