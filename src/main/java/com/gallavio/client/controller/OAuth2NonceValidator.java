package com.gallavio.client.controller;

import com.gallavio.client.customization.Customization;
import com.gallavio.org.json.me.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Map;

/**
 * Makes the nonce sent with the authorization request and checks the id_token the token endpoint
 * answers: an RS256-signed JWT whose "nonce" claim is that nonce. The signing key is the RSA key
 * given by the customization's signature validation values, "n" (modulus) and "e" (exponent),
 * each Base64url as in a JSON Web Key.
 */
public class OAuth2NonceValidator {

    public static class InvalidNonceException extends Exception {
        public InvalidNonceException(String message) {
            super(message);
        }
    }

    public static class InvalidSignatureException extends Exception {
        public InvalidSignatureException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private static final SecureRandom NONCE_RANDOM = new SecureRandom();
    /**
     * Static like the controller's state, so the id_token is checked against the nonce of the
     * latest authorization URL even when the controller was made anew meanwhile.
     */
    private static String nonce;

    private final Customization customization;

    public OAuth2NonceValidator(Customization customization) {
        this.customization = customization;
    }

    /**
     * A new random nonce, which replaces the one kept before.
     */
    public String generateNewNonce() {
        byte[] bytes = new byte[16];
        NONCE_RANDOM.nextBytes(bytes);
        nonce = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        return nonce;
    }

    /**
     * The signature is checked first; then the nonce claim must equal the latest nonce.
     */
    public void validateIDToken(String idToken) throws InvalidNonceException, InvalidSignatureException {
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length != 3) {
            throw new InvalidSignatureException("The id_token is not a signed JWT", null);
        }
        try {
            Map<String, String> key = customization.getOAuth2SignatureValidationValues();
            Base64.Decoder decoder = Base64.getUrlDecoder();
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, decoder.decode(key.get("n"))),
                    new BigInteger(1, decoder.decode(key.get("e"))));
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!signature.verify(decoder.decode(parts[2]))) {
                throw new InvalidSignatureException("The id_token signature does not match", null);
            }
        } catch (InvalidSignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidSignatureException("The id_token signature cannot be checked", e);
        }
        String claim;
        try {
            claim = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                    .optString("nonce");
        } catch (Exception e) {
            throw new InvalidNonceException("The id_token claims cannot be read");
        }
        if (nonce == null || !nonce.equals(claim)) {
            throw new InvalidNonceException("The id_token nonce does not match");
        }
    }
}
