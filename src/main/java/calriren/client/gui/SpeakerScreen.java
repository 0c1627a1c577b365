/*
 * Edits one SpeakerBlockEntity on the client. On setup, the entity's current values are copied
 * into toggle buttons and text fields, and arrow buttons cycle through CustomSoundManager's list
 * of available sounds. Preview writes only the three sizes into the local entity, starts a
 * 200-tick outline and closes. Save parses every field, clamping values or falling back to the
 * entity's current value on bad input, sends the full set to the server as an UpdateSpeakerPacket
 * and closes, leaving the local entity unchanged. Closing without either button sends nothing.
 */
package calriren.client.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import calriren.block.entity.SpeakerBlockEntity;
import calriren.client.sound.CustomSoundManager;
import calriren.network.NetworkHandler;
import calriren.network.UpdateSpeakerPacket;

public class SpeakerScreen extends Screen {
    private final SpeakerBlockEntity blockEntity;

    /**
     * Each field is filled once at setup and read back only when Preview or Save is pressed.
     */
    private EditBox widthField, depthField, heightField, volumeField, priorityField, fadeDurationField;
    private List<String> availableSounds;
    /**
     * Index into availableSounds; changeTrack wraps it at both ends.
     */
    private int currentSoundIndex;
    /**
     * Working copies of the entity's flags, flipped by the toggle buttons and sent only by
     * saveAndClose.
     */
    private boolean requiresPower, fadeIn, fadeOut, continuePlayback;
    private Button trackButton;

    public SpeakerScreen(SpeakerBlockEntity blockEntity) {
        super(Component.m_237113_("Music Zone"));
        this.blockEntity = blockEntity;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The layout is centred horizontally, with the top row 150 pixels above the middle; the
        // render method recomputes the same left and top so the labels line up with the widgets.
        int left = this.f_96543_ / 2;
        int top = this.f_96544_ / 2 - 150;

        availableSounds = CustomSoundManager.getAvailableSounds();
        // A file name not in the list falls back to the first entry.
        currentSoundIndex = availableSounds.indexOf(blockEntity.soundFileName);
        if (currentSoundIndex < 0) currentSoundIndex = 0;

        requiresPower = blockEntity.requiresPower;
        fadeIn = blockEntity.fadeIn;
        fadeOut = blockEntity.fadeOut;
        continuePlayback = blockEntity.continuePlayback;

        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> changeTrack(-1)).m_252987_(left - 140, top + 30, 25, 20).m_253136_());
        // Display-only button showing the selected track
        trackButton = this.m_142416_(Button.m_253074_(Component.m_237113_(availableSounds.get(currentSoundIndex)), b -> {}).m_252987_(left - 110, top + 30, 220, 20).m_253136_());
        trackButton.f_93623_ = false;
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> changeTrack(1)).m_252987_(left + 115, top + 30, 25, 20).m_253136_());

        // Each toggle flips its flag and then relabels itself from that same flag, so the text and
        // the state stay in step.
        this.m_142416_(Button.m_253074_(activationText(), b -> {
            requiresPower = !requiresPower;
            b.m_93666_(activationText());
        }).m_252987_(left - 140, top + 60, 280, 20).m_253136_());

        this.m_142416_(Button.m_253074_(fadeInText(), b -> {
            fadeIn = !fadeIn;
            b.m_93666_(fadeInText());
        }).m_252987_(left - 140, top + 90, 135, 20).m_253136_());

        this.m_142416_(Button.m_253074_(fadeOutText(), b -> {
            fadeOut = !fadeOut;
            b.m_93666_(fadeOutText());
        }).m_252987_(left + 5, top + 90, 135, 20).m_253136_());

        this.m_142416_(Button.m_253074_(reentryText(), b -> {
            continuePlayback = !continuePlayback;
            b.m_93666_(reentryText());
        }).m_252987_(left - 140, top + 120, 280, 20).m_253136_());

        // The text fields start from the entity's values; volume and fade show as float text such
        // as "1.0", which parseFloat reads back.
        widthField = createField(left - 165, top + 170, 50, String.valueOf(blockEntity.width), "Width");
        depthField = createField(left - 110, top + 170, 50, String.valueOf(blockEntity.depth), "Depth");
        heightField = createField(left - 55, top + 170, 50, String.valueOf(blockEntity.height), "Height");
        volumeField = createField(left, top + 170, 50, String.valueOf(blockEntity.volume), "Volume");
        priorityField = createField(left + 55, top + 170, 50, String.valueOf(blockEntity.priority), "Priority");
        fadeDurationField = createField(left + 110, top + 170, 55, String.valueOf(blockEntity.fadeDuration), "Fade");

        this.m_142416_(Button.m_253074_(Component.m_237113_("Preview Zone"), b -> previewZone())
                .m_252987_(left - 140, top + 210, 135, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Save Changes"), b -> saveAndClose())
                .m_252987_(left + 5, top + 210, 135, 20).m_253136_());
    }

    /**
     * Adding the box as a child widget lets it draw and take input; the returned reference is what
     * the read methods parse later.
     */
    private EditBox createField(int x, int y, int width, String value, String name) {
        EditBox box = new EditBox(this.f_96547_, x, y, width, 20, Component.m_237113_(name));
        box.m_94144_(value);
        this.m_142416_(box);
        return box;
    }

    private Component activationText() {
        return Component.m_237113_(requiresPower ? "Activation: REQUIRES POWER" : "Activation: ALWAYS PLAYING");
    }

    private Component fadeInText() {
        return Component.m_237113_("Fade In: " + (fadeIn ? "ON" : "OFF"));
    }

    private Component fadeOutText() {
        return Component.m_237113_("Fade Out: " + (fadeOut ? "ON" : "OFF"));
    }

    private Component reentryText() {
        return Component.m_237113_("Re-entry: " + (continuePlayback ? "CONTINUE" : "RESTART"));
    }

    /**
     * With 3 sounds, index 0 and dir -1 wraps to 2, and index 2 and dir 1 wraps to 0.
     */
    private void changeTrack(int dir) {
        currentSoundIndex += dir;
        if (currentSoundIndex < 0) currentSoundIndex = availableSounds.size() - 1;
        if (currentSoundIndex >= availableSounds.size()) currentSoundIndex = 0;
        trackButton.m_93666_(Component.m_237113_(availableSounds.get(currentSoundIndex)));
    }

    /**
     * Sizes are at least 1: "0" gives 1, and text that is not a number, such as "" or "12a", keeps
     * the entity's value.
     */
    private int readWidth() {
        try { return Math.max(1, Integer.parseInt(widthField.m_94155_())); } catch (Exception e) { return blockEntity.width; }
    }
    private int readDepth() {
        try { return Math.max(1, Integer.parseInt(depthField.m_94155_())); } catch (Exception e) { return blockEntity.depth; }
    }
    private int readHeight() {
        try { return Math.max(1, Integer.parseInt(heightField.m_94155_())); } catch (Exception e) { return blockEntity.height; }
    }
    /**
     * Clamped to the range 0 to 1: "1.5" gives 1.0, and "-2" gives 0.0.
     */
    private float readVolume() {
        try { return Math.max(0.0f, Math.min(1.0f, Float.parseFloat(volumeField.m_94155_()))); } catch (Exception e) { return blockEntity.volume; }
    }
    private int readPriority() {
        // No bounds; any int, including a negative one, passes through.
        try { return Integer.parseInt(priorityField.m_94155_()); } catch (Exception e) { return blockEntity.priority; }
    }
    private float readFadeDuration() {
        // Clamped to the range 0.1 to 30: "0" gives 0.1, and "45" gives 30.
        try { return Math.max(0.1f, Math.min(30.0f, Float.parseFloat(fadeDurationField.m_94155_()))); } catch (Exception e) { return blockEntity.fadeDuration; }
    }
    private String selectedSound() {
        String sound = availableSounds.get(currentSoundIndex);
        // An entry named EMPTY, in any letter case, is stored as an empty name, which
        // SpeakerBlockEntity treats as its no-track default.
        return sound.equalsIgnoreCase("EMPTY") ? "" : sound;
    }

    // Applies the size locally only and shows the outline for a while
    private void previewZone() {
        blockEntity.width = readWidth();
        blockEntity.depth = readDepth();
        blockEntity.height = readHeight();
        // The countdown runs in SpeakerBlockEntity.clientTick; nothing is sent to the server here.
        blockEntity.previewTicks = 200;
        // Passing null to the same call that SpeakerBlock uses to open this screen closes it.
        this.f_96541_.m_91152_(null);
    }

    private void saveAndClose() {
        // Every value is read at click time and sent together with the block position; the local
        // entity's fields are not written here.
        NetworkHandler.CHANNEL.sendToServer(new UpdateSpeakerPacket(
                blockEntity.m_58899_(), selectedSound(),
                readVolume(), readWidth(), readDepth(), readHeight(),
                readPriority(), requiresPower, fadeIn, fadeOut, readFadeDuration(), continuePlayback
        ));
        this.f_96541_.m_91152_(null);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Labels are drawn after super so they sit over the widgets. The label rows at top+158 and
        // top+18 are 12 pixels above the field row at 170 and the track row at 30.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        int left = this.f_96543_ / 2;
        int top = this.f_96544_ / 2 - 150;
        graphics.m_280137_(this.f_96547_, "MUSIC ZONE", left, top, 0xFFD700);
        graphics.m_280488_(this.f_96547_, "Track", left - 140, top + 18, 0xAAAAAA);
        graphics.m_280488_(this.f_96547_, "Width", left - 165, top + 158, 0xAAAAAA);
        graphics.m_280488_(this.f_96547_, "Depth", left - 110, top + 158, 0xAAAAAA);
        graphics.m_280488_(this.f_96547_, "Height", left - 55, top + 158, 0xAAAAAA);
        graphics.m_280488_(this.f_96547_, "Volume", left, top + 158, 0xAAAAAA);
        graphics.m_280488_(this.f_96547_, "Priority", left + 55, top + 158, 0xAAAAAA);
        graphics.m_280488_(this.f_96547_, "Fade", left + 110, top + 158, 0xAAAAAA);
    }

    @Override public boolean m_7043_() { return false; }
}
