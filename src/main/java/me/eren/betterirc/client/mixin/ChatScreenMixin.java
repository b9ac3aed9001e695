/*
 * Draws an IRC connection status line over the chat input while the text being typed starts with
 * "-". The status is redrawn on every render call, at the start of the screen's method_25394. It
 * shows either the bridge's preferred channel or a not-connected notice, read from
 * BetterIRCClient's current bridge.
 */
package me.eren.betterirc.client.mixin;

import me.eren.betterirc.client.BetterIRCClient;
import me.eren.betterirc.client.MessageBridge;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public abstract class ChatScreenMixin {
    /**
     * The chat input widget, shadowed from class_408 so its text and position can be read.
     */
    @Shadow protected class_342 field_2382;
    @Unique private final class_310 mc = class_310.method_1551();

    /**
     * Injected at HEAD, so the status is drawn before the rest of the screen each frame.
     */
    @Inject(method = "method_25394", at = @At("HEAD"))
    private void onRender(class_332 context, int mouseX, int mouseY, float deltaTicks, CallbackInfo ci) {
        String text = field_2382.method_1882();

        // show the IRC connection status above the input while an IRC message is typed
        if (text.startsWith("-")) {
            int x = field_2382.method_46426();
            // Placed 12 units above the input's top edge, aligned with its left edge.
            int y = field_2382.method_46427() - 12;

            // Fetched on every frame because BetterIRCClient replaces the bridge on join and on
            // reconnect.
            MessageBridge messageBridge = BetterIRCClient.getMessageBridge();

            class_2561 component;
            if (messageBridge.isConnected()) {
                component = class_2561.method_43470("✔ ").method_54663(0x00ff00)
                        .method_10852(class_2561.method_43470("Connected - Channel: ").method_54663(0xffffff))
                        .method_10852(class_2561.method_43470(messageBridge.getPreferredChannel()).method_54663(0xffff00));
            } else {
                component = class_2561.method_43470("❌ Not Connected").method_54663(0xff0000);
            }

            context.method_51439(mc.field_1772, component, x, y, -1, true);
        }
    }
}
