// Stand-in for Minecraft's texture manager: a texture per id, loaded from the class path's assets;
// an id with no image file gets the missing-texture stand-in, as the game does.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public AbstractTexture getTexture(Identifier id) {
        return textures.computeIfAbsent(id, key -> {
            String path = "assets/" + key.getNamespace() + "/" + key.getPath();
            // Only whether the file exists is checked here, and no image is read, unlike the game.
            boolean found = ClassLoader.getSystemResource(path) != null;
            return new AbstractTexture(found ? key.toString() : "missingno");
        });
    }
}
