// Stand-in for the Huawei config cipher (the PBKDF2-keyed decryption of the "agc_"
// values). Those values and their keys are hidden by the code, so this stand-in decodes nothing:
// decrypt returns the value it is given unchanged (null stays null).
package app.bridge;

import crypto.PbkdfParams;

public final class SecretCipher {
    public final PbkdfParams params;

    public SecretCipher(PbkdfParams params) {
        this.params = params;
    }

    public String decrypt(String value) {
        return value;
    }
}
