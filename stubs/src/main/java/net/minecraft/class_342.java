// Stand-in for Minecraft's text field, here the chat screen's, at (4, 228).
package net.minecraft;

public class class_342 {
	private String text = "";

	public String method_1882() {
		return text;
	}

	public void method_1852(String text) {
		this.text = text;
	}

	public int method_46426() {
		return 4;
	}

	public int method_46427() {
		return 228;
	}
}
