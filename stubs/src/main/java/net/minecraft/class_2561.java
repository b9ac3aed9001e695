// Stand-in for Minecraft's Text: a literal and the texts appended to it; colours are not kept.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2561 {
	private final String content;
	private final List<class_2561> siblings = new ArrayList<>();

	private class_2561(String content) {
		this.content = content;
	}

	public static class_2561 method_43470(String content) {
		return new class_2561(content);
	}

	/**
	 * Ignores the colour, where Minecraft's sets it in the text's style.
	 */
	public class_2561 method_54663(int color) {
		return this;
	}

	public class_2561 method_10852(class_2561 text) {
		siblings.add(text);
		return this;
	}

	public class_2561 method_27661() {
		class_2561 copy = new class_2561(content);
		copy.siblings.addAll(siblings);
		return copy;
	}

	public String getString() {
		StringBuilder string = new StringBuilder(content);
		siblings.forEach(sibling -> string.append(sibling.getString()));
		return string.toString();
	}
}
