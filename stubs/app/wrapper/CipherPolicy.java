// Stand-in for Tink's EngineWrapper for Cipher: makes a Cipher for a transformation.
package app.wrapper;

public interface CipherPolicy {
    Object createCipher(String transformation) throws java.security.NoSuchAlgorithmException, javax.crypto.NoSuchPaddingException;
}
