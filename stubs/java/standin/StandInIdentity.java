// Helper of the sign-in stand-ins (Facebook, Google): reads the one sign-in identity from the file named by the
// system property "stubs.identity" (default stubs/identity.properties). Unreadable file: no identity.
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class StandInIdentity {

    private StandInIdentity() {
    }

    public static Properties load() {
        Properties identity = new Properties();
        String file = System.getProperty("stubs.identity", "stubs/identity.properties");
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            identity.load(reader);
        } catch (IOException e) {
            // No identity: nobody can sign in.
        }
        return identity;
    }

    public static String get(Properties identity, String key) {
        return identity.getProperty(key, "").trim();
    }
}
