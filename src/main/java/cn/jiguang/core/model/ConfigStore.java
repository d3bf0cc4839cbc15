/*
 * Process-wide singleton holding two status codes; each setter overwrites its field, and volatile
 * makes the latest code visible to any thread.
 */
package cn.jiguang.core.model;

/** Holds the codes the push server last answered the register and the login requests with. */
public final class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();

    private volatile int registerStatus;
    private volatile int loginStatus;

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    /** The register request's answer code. */
    public void saveStatus(int code) {
        registerStatus = code;
    }

    /** The login request's answer code. */
    public void setStatus(int code) {
        loginStatus = code;
    }
}
