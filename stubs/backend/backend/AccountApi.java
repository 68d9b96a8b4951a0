package backend;

/** The backend stand-in's paths for ... (see Backend). */
final class AccountApi {
    private AccountApi() {
    }

    static void register() {
    }
}
