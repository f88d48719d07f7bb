/*
 * Applies a shift cipher over a fixed 86-character alphabet: each text character is moved forward
 * by Encrypt, or back by Decrypt, by the alphabet index of the matching character of the repeating
 * secret key. Characters outside the alphabet pass through unchanged. Decrypt undoes Encrypt only
 * with the same key and alphabet. Helpers build random keys from the alphabet, hex-decode strings
 * and list character ranges.
 */
package zendalix.live.utils;

import java.security.SecureRandom;

public class CryptRoutines {
    /**
     * The cipher alphabet has 86 characters, and their order fixes every shift, so reordering it
     * leaves earlier output undecryptable.
     */
    private String encrypt_these_chars =
            "1234567890ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz.,/?!@$%^&*()_+-=:;~{}<>";
    private String secret_key = "YOUR_SECRET_KEY";
    private String secret_key_encoded = "YOUR_SECRET_KEY_HEX";
    private final SecureRandom secureRandom = new SecureRandom();

    private String getEncryptTheseChars() {
        return encrypt_these_chars;
    }

    private String getSecretKey() {
        return secret_key;
    }

    private String getSecretKeyEncoded() {
        return secret_key_encoded;
    }

    public String Encrypt(String string_to_encrypt) {
        String _secret_key = getSecretKey();
        StringBuilder encrypted_string = new StringBuilder();

        int _lengthofKey = _secret_key.length();
        int _keyPointer = 0;

        int _lengthofString = string_to_encrypt.length();
        int _stringPointer =0;

        int _encryptedCharPosition = 0;
        int _charsToUseLength = getEncryptTheseChars().length();

        // The key pointer advances for every input character, including those passed through
        // unchanged, so Decrypt must see the same characters in the same positions to stay aligned
        // with Encrypt.
        while (_stringPointer < _lengthofString) {
            if(_keyPointer >= _lengthofKey) {
                _keyPointer = 0;
            }
            _encryptedCharPosition = getEncryptTheseChars().indexOf(string_to_encrypt.substring(_stringPointer, _stringPointer + 1)
            );
            if (_encryptedCharPosition >= 0) {
                // The shift wraps at 86: "A" (index 10) with key "2" (index 1) gives 11, "B"; ">"
                // (85) with key "2" gives 86 % 86 = 0, "1".
                _encryptedCharPosition = (_encryptedCharPosition +
                        getEncryptTheseChars().indexOf(
                                _secret_key.substring(_keyPointer, (_keyPointer + 1))
                        )
                ) % _charsToUseLength;

                encrypted_string.append(
                        getEncryptTheseChars().substring(_encryptedCharPosition, _encryptedCharPosition + 1)
                );
            } else {
                encrypted_string.append(
                        string_to_encrypt.substring(_stringPointer, (_stringPointer + 1))
                );
            }
            _stringPointer++;
            _keyPointer++;
        }

        return encrypted_string.toString();
    }

    public String Decrypt(String string_to_encrypt) {
        String _secret_key = getSecretKey();
        string_to_encrypt = string_to_encrypt.toString();
        StringBuilder decrypted_string = new StringBuilder();

        int _lengthofKey = _secret_key.length();
        int _keyPointer = 0;

        int _lengthofString = string_to_encrypt.length();
        int _stringPointer = 0;

        int _encryptedCharPosition = 0;
        int _charsToUseLength = this.getEncryptTheseChars().length();

        while (_stringPointer < _lengthofString) {
            if (_keyPointer >= _lengthofKey) {
                _keyPointer = 0;
            }
            _encryptedCharPosition = getEncryptTheseChars().indexOf(
                    string_to_encrypt.substring(_stringPointer, _stringPointer + 1)
            );

            if (_encryptedCharPosition >= 0) {
                // Adding the alphabet length first keeps the difference non-negative before the
                // modulo: "1" (index 0) with key "2" gives (86 + (0 - 1)) % 86 = 85, ">", undoing
                // Encrypt's wrap.
                _encryptedCharPosition = (_charsToUseLength + (_encryptedCharPosition -
                        getEncryptTheseChars().indexOf(
                                _secret_key.substring(_keyPointer, (_keyPointer + 1))
                        )
                )
                ) % _charsToUseLength;

                decrypted_string.append(
                        getEncryptTheseChars().substring(_encryptedCharPosition, (_encryptedCharPosition + 1))
                );
            } else {
                decrypted_string.append(
                        string_to_encrypt.substring(_stringPointer, (_stringPointer + 1))
                );
            }
            _stringPointer++;
            _keyPointer++;
        }
        return decrypted_string.toString();
    }

    /**
     * Each pair of hex digits becomes one character, e.g. "41" gives code 65; pairs are read from
     * the end and inserted at the front, so order is kept. Odd length yields an empty string, and
     * a non-hex pair stops decoding with only the characters to its right.
     */
    private String DecodeKey(String key_to_decode) {
        StringBuilder sb = new StringBuilder();
        int max_index = key_to_decode.length();
        try {
            if ((max_index % 2) == 0) {
                while (max_index > 0) {
                    max_index -= 2;
                    int ascii;
                    ascii = Integer.parseInt(key_to_decode.substring(max_index, max_index + 2), 16);
                    sb.insert(0, (char)ascii);
                }
            }
        } catch (Exception ex) {
        }
        return sb.toString();
    }
    /**
     * Draws Length characters from the cipher alphabet with SecureRandom, so every key character
     * has an index Encrypt can use; zero or negative Length gives an empty key.
     */
    public String GenerateAKey(int Length)
    {
        StringBuilder GenKey = new StringBuilder();
        int RandChar;
        for (int i = 0; i < Length; i++)
        {
            RandChar = secureRandom.nextInt(getEncryptTheseChars().length());
            GenKey.append(getEncryptTheseChars().substring(RandChar, RandChar+1));
        }
        return GenKey.toString();
    }

    // A Function to Generate the Correct Character String for use in the Key Generator
    public String GenerateCharsToUse(int UseAsciiStart, int UseAsciiEnd) {
        StringBuilder GenKey = new StringBuilder();

        // Start is inclusive and end exclusive, so (48, 58) gives the ten ASCII digits.
        for (int i = UseAsciiStart; i < UseAsciiEnd; i++)
        {
            GenKey.append((char)i);
        }

        return GenKey.toString();
    }

    /**
     * Both ends are included: for 1 and 6, Math.random() times 6 truncates to 0..5, plus 1 gives
     * 1..6. This uses Math.random, not the SecureRandom field.
     */
    public int getRandomInt(int min, int max) {
        return min + (int)((Math.random()*((max-min)+1)));
    }
}
