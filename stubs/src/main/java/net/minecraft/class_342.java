// Stand-in for Minecraft's text field.
package net.minecraft;

public class class_342 {
	private final int x;
	private final int y;
	private String text = "";

	public class_342(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public String method_1882() {
		return text;
	}

	public void method_1852(String text) {
		this.text = text;
	}

	public int method_46426() {
		return x;
	}

	public int method_46427() {
		return y;
	}
}
