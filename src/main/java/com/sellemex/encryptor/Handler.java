/*
 * Encrypts an int, a long and UTF-8 strings, or a single string, into URL-ready text, and decrypts
 * such text back into a QParam. Every method picks one of two fixed key and IV pairs by the
 * withSalt flag, turns them into bytes with decodeHex, and runs AES in CBC mode with PKCS5
 * padding, so equal inputs always give equal output. Encryption packs the values big-endian,
 * encrypts them, applies URL-safe Base64 and then URL-encodes; decryption undoes the Base64 step
 * and reads the same byte layout back. Both sides must pass the same withSalt value, or decryption
 * will normally fail its padding check and set the error flag.
 */
package com.sellemex.encryptor;

import com.sellemex.encryptor.model.QParam;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Handler {
    /**
     * Each constant is 32 hex digits, which decodeHex turns into 16 bytes, so the keys are AES-128
     * keys and each IV is exactly one AES block.
     */
    private static final String SECRETKEY_NO_SALT = "db436bb881a6a05d5dad5b04c150de3b";
    private static final String INITVECTOR_NO_SALT = "3575670aa8a4fd1d44dd3d775408b3de";
    private static final String SECRETKEY_SALT = "04eb586372a4b190afe78552ebdae041";
    private static final String INITVECTOR_SALT = "eea50baaab1af5833886f04ce4ef708a";
    /**
     * UTF-8 is used both for turning strings into plaintext bytes and back, and for URLEncoder, so
     * the encrypt and decrypt sides agree on text bytes.
     */
    private static final String CHARSET = "UTF-8";
 // Converts a hex string to a byte array of half its length, dropping a leading sign byte and keeping leading zero bytes
 	private static byte[] decodeHex(String encoded) {
 		// BigInteger drops leading zero bytes and may add a sign byte, so the length is corrected:
 		// for "0001", toByteArray gives [01], skip is 0 and the byte lands at offset 1, giving [00
 		// 01]; for "ff" it gives [00 ff], skip is 1 and only ff is kept.
 		byte[] decoded = new BigInteger(encoded, 16).toByteArray();
 		if (decoded.length != encoded.length() / 2) {
 			byte[] tmp = new byte[encoded.length() / 2];
 			int skip = Math.max(decoded.length - tmp.length, 0);
 			System.arraycopy(decoded, skip, tmp, tmp.length - decoded.length + skip, decoded.length - skip);
 			decoded = tmp;
 		}
 		return decoded;	 
 	}
 	//Encryption method with int, long and string parameters
	public static String encrypt(int intValue, long longValue, String data, boolean withSalt) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		byte[] tSecretKey;
		byte[] tInitVector;
		if(withSalt) {
			// withSalt only chooses which constant pair is used; no salt bytes are mixed into the
			// plaintext or the key.
			tSecretKey = decodeHex(SECRETKEY_SALT);
			tInitVector = decodeHex(INITVECTOR_SALT);
		} else {
			tSecretKey = decodeHex(SECRETKEY_NO_SALT);
			tInitVector = decodeHex(INITVECTOR_NO_SALT);
		}
		
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Only the first getBlockSize() bytes of the IV are used, which is 16 for AES.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tSecretKey  , "AES"), new IvParameterSpec(tInitVector, 0, cipher.getBlockSize()));
		//int, long and string parameters
		ByteBuffer byteParam = ByteBuffer.allocate(Integer.BYTES + Long.BYTES + data.getBytes(CHARSET).length).order(ByteOrder.BIG_ENDIAN).putInt(intValue).putLong(longValue).put(data.getBytes(CHARSET));
		// The buffer is a 4-byte big-endian int, an 8-byte big-endian long, then the UTF-8 bytes
		// of data, which is the layout decrypt reads back. Because it was allocated to exactly
		// that size, array() returns only the written bytes. For intValue 1, longValue 2 and data
		// "ab", that is 14 bytes, padded to one 16-byte block.
		byte[] encrypted = cipher.doFinal(byteParam.array());
		// The URL-safe encoder writes - and _ instead of + and / and adds no = padding, so one
		// 16-byte block becomes 22 characters, and URLEncoder leaves those characters as they are.
		String result = new String(Base64.encodeBase64URLSafe(encrypted));
		//URL-encoding additionally to ensure correct passage of special symbols
		return URLEncoder.encode(result, CHARSET);
		
	}
	//Encryption method with int, long and two string parameters
	public static String encrypt(int intValue, long longValue, String data, String token,  boolean withSalt) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		byte[] tSecretKey;
		byte[] tInitVector;
		if(withSalt) {
			tSecretKey = decodeHex(SECRETKEY_SALT);
			tInitVector = decodeHex(INITVECTOR_SALT);
		} else {
			tSecretKey = decodeHex(SECRETKEY_NO_SALT);
			tInitVector = decodeHex(INITVECTOR_NO_SALT);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tSecretKey  , "AES"), new IvParameterSpec(tInitVector, 0, cipher.getBlockSize()));
		//int, long, data and token parameters
		ByteBuffer byteParam = ByteBuffer.allocate(Integer.BYTES + Long.BYTES + data.getBytes(CHARSET).length + token.getBytes(CHARSET).length).order(ByteOrder.BIG_ENDIAN).putInt(intValue).putLong(longValue).put(data.getBytes(CHARSET)).put(token.getBytes(CHARSET));
		// data and token are written back to back with no separator or length. decrypt therefore
		// returns them joined as its single data string: data "ab" with token "cd" comes back as
		// "abcd".
		byte[] encrypted = cipher.doFinal(byteParam.array());
		String result = new String(Base64.encodeBase64URLSafe(encrypted));
		//URL-encoding additionally to ensure correct passage of special symbols
		return URLEncoder.encode(result, CHARSET);
	}
	//Encryption method for one string only
	public static String encryptStr(String text, boolean withSalt) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		byte[] tSecretKey;
		byte[] tInitVector;
		if(withSalt) {
			tSecretKey = decodeHex(SECRETKEY_SALT);
			tInitVector = decodeHex(INITVECTOR_SALT);
		} else {
			tSecretKey = decodeHex(SECRETKEY_NO_SALT);
			tInitVector = decodeHex(INITVECTOR_NO_SALT);
		}
		
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tSecretKey  , "AES"), new IvParameterSpec(tInitVector, 0, cipher.getBlockSize()));
		//string parameter only
		ByteBuffer byteParam = ByteBuffer.allocate(text.getBytes(CHARSET).length).order(ByteOrder.BIG_ENDIAN).put(text.getBytes(CHARSET));
		// The plaintext here is only the UTF-8 text, with no int or long prefix, so this output is
		// read back with decryptStr rather than decrypt.
		byte[] encrypted = cipher.doFinal(byteParam.array());
		String result = new String(Base64.encodeBase64URLSafe(encrypted));
		//URL-encoding additionally to ensure correct passage of special symbols
		return URLEncoder.encode(result, CHARSET);		
	}
	//Decryption method with int, long string parameters. Decryption failures are reported through the error flag
	public static QParam decrypt(String input, boolean withSalt) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, UnsupportedEncodingException {
		byte[] tSecretKey;
		byte[] tInitVector;
		if(withSalt) {
			tSecretKey = decodeHex(SECRETKEY_SALT);
			tInitVector = decodeHex(INITVECTOR_SALT);
		} else {
			tSecretKey = decodeHex(SECRETKEY_NO_SALT);
			tInitVector = decodeHex(INITVECTOR_NO_SALT);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(tSecretKey, "AES"), new IvParameterSpec(tInitVector, 0, cipher.getBlockSize()));
		byte[] decrypted = null;
		// A new QParam starts with its error flag set, and only a successful doFinal clears it.
		QParam result = new QParam();
		// Only IllegalBlockSizeException and BadPaddingException are turned into the error flag;
		// failures from getInstance or init still propagate to the caller.
		try {
			//Using method decodeBase64 for both cases: UTF-8 encoded url and not encoded. It will decode url- safe base64 too
			decrypted = cipher.doFinal(Base64.decodeBase64(input));
			result.setError(false);
		} catch (IllegalBlockSizeException e) {
			result.setError(true);
			e.printStackTrace();
		} catch (BadPaddingException e) {
			result.setError(true);
			e.printStackTrace();
		}
		// decrypted stays null only when one of the two caught exceptions occurred, so the caller
		// gets the error flag with every string field still empty.
		if (decrypted == null) {
			return result;
		}
		// Bytes 0 to 3 hold the int and bytes 4 to 11 the long, matching encrypt's layout; in the
		// 14-byte example, the last 2 bytes become the data string.
		byte[] intBytes = Arrays.copyOfRange(decrypted,0,Integer.BYTES);
		String intText = String.valueOf(ByteBuffer.wrap(intBytes).order(ByteOrder.BIG_ENDIAN).getInt());
		byte[] longBytes = Arrays.copyOfRange(decrypted,Integer.BYTES,Integer.BYTES + Long.BYTES);
		String longText = String.valueOf(ByteBuffer.wrap(longBytes).order(ByteOrder.BIG_ENDIAN).getLong());
		// Everything after byte 12 is data, including any token appended by the five-argument
		// encrypt.
		byte[] dataBytes = Arrays.copyOfRange(decrypted,Integer.BYTES + Long.BYTES,decrypted.length);
		// Both numbers are stored as decimal text, so an int of 1 becomes "1" and a negative long
		// keeps its minus sign.
		result.setB(intText);
		result.setL(longText);
		result.setDs(new String(dataBytes, CHARSET));
		return result;		
	}
	
	//Decrypt a line encoded as String
	public static QParam decryptStr(String input, boolean withSalt) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, UnsupportedEncodingException {
		byte[] tSecretKey;
		byte[] tInitVector;
		if(withSalt) {
			tSecretKey = decodeHex(SECRETKEY_SALT);
			tInitVector = decodeHex(INITVECTOR_SALT);
		} else {
			tSecretKey = decodeHex(SECRETKEY_NO_SALT);
			tInitVector = decodeHex(INITVECTOR_NO_SALT);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(tSecretKey, "AES"), new IvParameterSpec(tInitVector, 0, cipher.getBlockSize()));
		byte[] decrypted = null;
		QParam result = new QParam();
		try {
			decrypted = cipher.doFinal(Base64.decodeBase64(input));
			result.setError(false);
		} catch (IllegalBlockSizeException e) {
			result.setError(true);
			e.printStackTrace();
		} catch (BadPaddingException e) {
			result.setError(true);
			e.printStackTrace();
		}
		if (decrypted == null) {
			return result;
		}
		// The whole plaintext becomes one UTF-8 string, which matches what encryptStr produced.
		result.setStr(new String(decrypted, CHARSET));
		return result;		
	}
	//Decrypt a line encoded as byte array
	public static QParam decryptStr(byte[] input, boolean withSalt) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, UnsupportedEncodingException {
		//Same as above, byte[] parameter
		byte[] tSecretKey;
		byte[] tInitVector;
		if(withSalt) {
			tSecretKey = decodeHex(SECRETKEY_SALT);
			tInitVector = decodeHex(INITVECTOR_SALT);
		} else {
			tSecretKey = decodeHex(SECRETKEY_NO_SALT);
			tInitVector = decodeHex(INITVECTOR_NO_SALT);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(tSecretKey, "AES"), new IvParameterSpec(tInitVector, 0, cipher.getBlockSize()));
		byte[] decrypted = null;
		QParam result = new QParam();
		try {
			// The input is taken as raw ciphertext bytes, so unlike the String overload there is
			// no Base64 decoding before doFinal.
			decrypted = cipher.doFinal(input);
			result.setError(false);
		} catch (IllegalBlockSizeException e) {
			result.setError(true);
			e.printStackTrace();
		} catch (BadPaddingException e) {
			result.setError(true);
			e.printStackTrace();
		}
		if (decrypted == null) {
			return result;
		}
		result.setStr(new String(decrypted, CHARSET));
		return result;		
	}
	//Testing decryption
	public static void main(String ...args) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException {
		
		 // Decrypts a fixed sample with the no-salt pair and prints the QParam's toString, which
		 // shows the error flag and the decoded str field.
		 System.out.println(Handler.decryptStr(
		 "41pyshEkpoMbuCU0GkSKNYibB2Bf9KldR6qnGfZ9YeQ"
		 , false));
		
	}
}
