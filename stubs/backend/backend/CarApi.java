package backend;

/** The backend stand-in's paths for ... (see Backend). */
final class CarApi {
    private CarApi() {
    }

    static void register() {
    }
}
