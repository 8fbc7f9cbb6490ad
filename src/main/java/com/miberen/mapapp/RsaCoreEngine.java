/*
 * Performs raw RSA on one block: convertInput turns bytes into a number below the modulus,
 * processBlock applies the key, and convertOutput turns the result back into bytes of modulus
 * length. init must run first, because every method reads the key.
 */
package com.miberen.mapapp;

import java.math.BigInteger;

class RsaCoreEngine {

	private RsaKeyParameters key;

	BigInteger convertInput(byte[] input, int offset, int length) {
		int maxLength = this.getModulusBytes() + 1;
		if (length > maxLength) {
			throw new IllegalArgumentException("input too large for RSA cipher.");
		} else {
			if (offset != 0 || length != input.length) {
				byte[] block = new byte[length];
				System.arraycopy(input, offset, block, 0, block.length);
				input = block;
			}

			// Signum 1 reads the bytes as an unsigned big-endian number, so a leading byte with
			// its top bit set is not taken as negative.
			BigInteger value = new BigInteger(1, input);
			if (value.compareTo(this.key.getModulus()) >= 0) {
				throw new IllegalArgumentException("input too large for RSA cipher.");
			} else {
				return value;
			}
		}
	}

	// Drops the leading sign byte that BigInteger adds to positive values, and puts back the
	// leading zero bytes of a block.
	byte[] convertOutput(BigInteger value) {
		byte[] bytes = value.toByteArray();
		byte[] output;
		if (bytes[0] == 0) {
			output = new byte[bytes.length - 1];
			System.arraycopy(bytes, 1, output, 0, output.length);
		} else {
			output = bytes;
		}
		if (output.length < this.getModulusBytes()) {
			byte[] block = new byte[this.getModulusBytes()];
			System.arraycopy(output, 0, block, block.length - output.length, output.length);
			output = block;
		}

		return output;
	}

	int getModulusBytes() {
		// Rounds bits up to whole bytes: a 1024-bit modulus gives 128, a 1025-bit one gives 129.
		return (this.key.getModulus().bitLength() + 7) / 8;
	}

	void init(boolean forEncryption, RsaPrivateKey privateKey) {
		this.key = privateKey;
	}

	// Private keys use the Chinese remainder theorem parameters.
	BigInteger processBlock(BigInteger input) {
		RsaKeyParameters currentKey = this.key;
		BigInteger result;
		if (currentKey instanceof RsaPrivateKey) {
			RsaPrivateKey privateKey = (RsaPrivateKey) currentKey;
			BigInteger p = privateKey.getP();
			BigInteger q = privateKey.getQ();
			BigInteger dp = privateKey.getDp();
			BigInteger dq = privateKey.getDq();
			BigInteger qInv = privateKey.getQInv();
			BigInteger mp = input.remainder(p).modPow(dp, p);
			BigInteger mq = input.remainder(q).modPow(dq, q);

			BigInteger difference = mp.subtract(mq);
			// Combines the residues as h = (mp - mq) * qInv mod p, then h * q + mq; mod keeps h
			// non-negative when mp < mq. Example with p = 5, q = 3, qInv = 2: mp = 1, mq = 2 gives
			// h = 3 and result 11, which is 1 mod 5 and 2 mod 3.
			result = difference.multiply(qInv).mod(p).multiply(q).add(mq);
		} else {
			result = input.modPow(currentKey.getExponent(), this.key.getModulus());
		}

		return result;
	}
}
