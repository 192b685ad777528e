/*
 * Stand-in for the app's key decryptor (app.security.crypto, not in the first commit). It decrypts
 * the OAuth2 client id and secret that the build hides in OAuthKeys. By the owner's rule this build
 * carries no working decoder for hidden keys, so decrypt always refuses; AndroidCustomization turns
 * that into its "Invalid OAuth2 client id/secret" error.
 */
package app.security.crypto;

public final class Decryptor {

    private Decryptor() {
    }

    public static byte[] decrypt(byte[] encrypted, byte[] key, byte[] iv) {
        throw new UnsupportedOperationException("hidden keys are not decrypted in this build");
    }
}
