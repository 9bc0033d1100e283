// Stand-in for Fabric Loader: the game and config folders (the system property standin.gameDir points
// them at a folder, ./run by default), the mods read from each fabric.mod.json on the class path plus
// minecraft, and their client entrypoints and mixin configs.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FabricLoader {
    /** The stand-in game's version. */
    public static final String MINECRAFT_VERSION = "26.1";
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final List<JsonObject> manifests = new ArrayList<>();

    private FabricLoader() {
        // Unlike Fabric Loader, no java or fabricloader container exists here, so looking up
        // either id gives an empty Optional.
        mods.put("minecraft", new ModContainer("minecraft", MINECRAFT_VERSION, List.of()));
        try {
            Enumeration<URL> found = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            while (found.hasMoreElements()) {
                URL url = found.nextElement();
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    String id = json.get("id").getAsString();
                    manifests.add(json);
                    // A later manifest with the same id replaces the earlier container here, and
                    // both manifests stay listed, where Fabric Loader refuses to start on
                    // duplicate mod ids.
                    mods.put(id, new ModContainer(id, json.get("version").getAsString(), List.of(origin(url))));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Can't read the mods on the class path", e);
        }
    }

    /** The jar or folder a fabric.mod.json came from. */
    private static Path origin(URL url) throws IOException, URISyntaxException {
        if (url.getProtocol().equals("jar")) {
            return Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
        }
        return Path.of(url.toURI()).getParent();
    }

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() {
        return Path.of(System.getProperty("standin.gameDir", "run")).toAbsolutePath();
    }

    public Path getConfigDir() { return getGameDir().resolve("config"); }

    public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }

    /** The mixin configs every mod names, in class path order. */
    public List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject json : manifests) {
            // Only plain strings work here; Fabric Loader also accepts objects naming a config and
            // an environment.
            if (json.has("mixins")) for (JsonElement e : json.getAsJsonArray("mixins")) configs.add(e.getAsString());
        }
        return configs;
    }

    /** Builds and runs each mod's client entrypoints, as the loader does once before the first tick. */
    public void invokeClientEntrypoints() {
        for (JsonObject json : manifests) {
            JsonObject points = json.getAsJsonObject("entrypoints");
            if (points == null || !points.has("client")) continue;
            for (JsonElement e : points.getAsJsonArray("client")) {
                try {
                    // Only class names work here; Fabric Loader also accepts objects naming an
                    // adapter and a value, and method or field references.
                    Object entry = Class.forName(e.getAsString()).getDeclaredConstructor().newInstance();
                    ((net.fabricmc.api.ClientModInitializer) entry).onInitializeClient();
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("Can't start entrypoint " + e.getAsString(), ex);
                }
            }
        }
    }
}
