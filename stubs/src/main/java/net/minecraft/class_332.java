// Stand-in for Minecraft's DrawContext: prints each text drawn, with its position.
package net.minecraft;

public class class_332 {
	public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
		System.out.println("(" + x + ", " + y + ") " + text.getString());
	}
}
