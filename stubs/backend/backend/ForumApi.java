package backend;

/** The backend stand-in's paths for ... (see Backend). */
final class ForumApi {
    private ForumApi() {
    }

    static void register() {
    }
}
