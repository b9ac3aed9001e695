// Stand-in for Minecraft's chat screen: its input field, and a render that runs the mixins injected at its head.
package net.minecraft;

public class class_408 {
	protected class_342 field_2382 = new class_342();

	public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
		StandInGame.injectHead(this, "method_25394", context, mouseX, mouseY, deltaTicks);
	}
}
