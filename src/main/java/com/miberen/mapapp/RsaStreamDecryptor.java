/*
 * Decrypts a stream with one shared RSA private key: getInstance builds the key and engine on
 * first use, and decryptStream reads 16-byte blocks, runs each through the engine and writes the
 * result.
 */
package com.miberen.mapapp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

class RsaStreamDecryptor {

	private static RsaStreamDecryptor instance;

	private RsaEngineWrapper engine;

	RsaStreamDecryptor(RsaPrivateKey privateKey) {
		try {
			this.engine = new RsaEngineWrapper();
			this.engine.initEngine(false, privateKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the instance on the first call and returns the same one on every later call.
	 */
	static RsaStreamDecryptor getInstance() {
		if (instance == null) {
			RsaPrivateKey privateKey = createKey();
			instance = new RsaStreamDecryptor(privateKey);
		}

		return instance;
	}

	private static RsaPrivateKey createKey() {
		BigInteger modulus = new BigInteger("259477867430274581337978454488626938751");
		BigInteger publicExponent = new BigInteger("9223372036854775807");
		BigInteger privateExponent = new BigInteger("134384964845711125507090188211431860479");
		BigInteger p = new BigInteger("17589019049494638143");
		BigInteger q = new BigInteger("14752264847750552257");
		BigInteger dp = new BigInteger("171511380979028979");
		BigInteger dq = new BigInteger("9797499245056507327");
		BigInteger qInv = new BigInteger("10406242890144093010");
		return new RsaPrivateKey(modulus, publicExponent, privateExponent, p, q, dp, dq, qInv);
	}

	// Decrypts in 16-byte blocks and closes both streams.
	void decryptStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[16];

		try {
			int n;
			// A short final block is decrypted at its own length, and an empty stream writes
			// nothing but is still flushed and closed. Each output block is padded to the modulus
			// byte length by convertOutput.
			while ((n = readBlock(in, buffer)) > 0) {
				byte[] decrypted = this.engine.processBytes(buffer, 0, n);
				out.write(decrypted);
			}

			out.flush();
		} catch (Throwable t) {
			// On any failure both streams are closed before the error is rethrown, so the caller
			// never has to close them.
			if (in != null) {
				in.close();
			}

			if (out != null) {
				out.close();
			}

			throw t;
		}

		in.close();
		out.close();
	}

	// Fills the buffer as far as the stream goes; fewer bytes only at its end.
	private static int readBlock(InputStream in, byte[] buffer) throws IOException {
		int n = 0;
		for (int r; n < buffer.length && (r = in.read(buffer, n, buffer.length - n)) != -1; n += r) {
		}
		return n;
	}
}
