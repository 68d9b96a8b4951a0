package backend;

/** The backend stand-in's paths for ... (see Backend). */
final class ShopApi {
    private ShopApi() {
    }

    static void register() {
    }
}
