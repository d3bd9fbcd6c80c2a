/**
 * Declares one callback, accept, which receives the game instance to act on.
 */
interface Handler {
	void accept(BlockBreakerGame game);
}
