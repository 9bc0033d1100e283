// Stand-in for Minecraft's result of using an item or a block: a success (with who swings the
// arm), a pass to the next handler, or a failure.
package net.minecraft.world;

public sealed interface InteractionResult permits InteractionResult.Success, InteractionResult.Pass, InteractionResult.Fail {
    Success SUCCESS = new Success(SwingSource.CLIENT);
    Pass PASS = new Pass();
    Fail FAIL = new Fail();

    record Success(SwingSource swingSource) implements InteractionResult {}

    record Pass() implements InteractionResult {}

    record Fail() implements InteractionResult {}

    enum SwingSource { NONE, CLIENT, SERVER }
}
