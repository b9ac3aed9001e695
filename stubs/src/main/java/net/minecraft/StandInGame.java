// Stand-in game: does Fabric Loader's, Mixin's and Minecraft's part. It loads the mod through fabric.mod.json and
// joins a game; each line of standard input is typed in the chat screen and sent; the end of input leaves.
package net.minecraft;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.bytebuddy.ByteBuddy;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class StandInGame {
	private static final Map<String, List<Injection>> injections = new HashMap<>();
	private static final class_408 chatScreen = new class_408();

	private record Injection(Object mixin, Method handler) {
	}

	public static void main(String[] args) throws Exception {
		start();
		new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(StandInGame::chat);
		leave();
	}

	public static void start() throws Exception {
		JsonObject mod = read("fabric.mod.json");
		for (JsonElement mixinConfig : mod.getAsJsonArray("mixins")) {
			applyMixins(read(mixinConfig.getAsString()));
		}
		JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
		for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
			((ModInitializer) create(entrypoint.getAsString())).onInitialize();
		}
		for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
			((ClientModInitializer) create(entrypoint.getAsString())).onInitializeClient();
		}
		class_310.method_1551().field_1724 = new class_746();
		ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, class_310.method_1551());
	}

	// types the line in the chat screen and renders it, then sends it where ALLOW_CHAT allows
	public static boolean chat(String line) {
		chatScreen.field_2382.method_1852(line);
		chatScreen.method_25394(new class_332(), 0, 0, 0);
		boolean allowed = ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(line);
		if (allowed) {
			System.out.println("<Player> " + line);
		}
		return allowed;
	}

	public static void leave() {
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, class_310.method_1551());
	}

	// keeps each @Inject(at = @At("HEAD")) handler with an instance of its mixin
	private static void applyMixins(JsonObject config) throws ReflectiveOperationException {
		for (JsonElement name : config.getAsJsonArray("client")) {
			Class<?> mixinClass = Class.forName(config.get("package").getAsString() + "." + name.getAsString());
			Object mixin = new ByteBuddy().subclass(mixinClass).make().load(mixinClass.getClassLoader())
					.getLoaded().getDeclaredConstructor().newInstance();
			for (Method handler : mixinClass.getDeclaredMethods()) {
				Inject inject = handler.getAnnotation(Inject.class);
				// Only HEAD handlers are kept, unlike Mixin, which also injects at other points
				// such as RETURN or INVOKE.
				if (inject != null && inject.at()[0].value().equals("HEAD")) {
					handler.setAccessible(true);
					for (String method : inject.method()) {
						injections.computeIfAbsent(method, key -> new ArrayList<>()).add(new Injection(mixin, handler));
					}
				}
			}
		}
	}

	// runs at the head of a target method: takes the @Shadow fields from the target and calls the handlers
	static void injectHead(Object target, String method, Object... args) {
		try {
			for (Injection injection : injections.getOrDefault(method, List.of())) {
				for (Field shadow : injection.handler().getDeclaringClass().getDeclaredFields()) {
					if (shadow.isAnnotationPresent(Shadow.class)) {
						shadow.setAccessible(true);
						// Shadow values are copied into a separate mixin instance before each
						// call, so a handler's writes to them never reach the target, unlike
						// Mixin, where a shadow is the target's own field.
						shadow.set(injection.mixin(), target.getClass().getDeclaredField(shadow.getName()).get(target));
					}
				}
				Object[] handlerArgs = Arrays.copyOf(args, args.length + 1);
				// The CallbackInfo is not cancellable here, unlike one for an @Inject with
				// cancellable = true in Mixin.
				handlerArgs[args.length] = new CallbackInfo(method, false);
				injection.handler().invoke(injection.mixin(), handlerArgs);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonObject read(String resource) throws Exception {
		try (Reader reader = new InputStreamReader(StandInGame.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, JsonObject.class);
		}
	}

	private static Object create(String className) throws ReflectiveOperationException {
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
