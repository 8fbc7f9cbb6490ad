/*
 * Wraps RsaCoreEngine so one call converts, transforms and re-encodes a block; initEngine must
 * come first, and calling it again keeps the same engine but sets the new key.
 */
package com.miberen.mapapp;

import java.math.BigInteger;

class RsaEngineWrapper {

	private RsaCoreEngine engine;

	void initEngine(boolean forEncryption, RsaPrivateKey privateKey) {
		if (this.engine == null) {
			this.engine = new RsaCoreEngine();
		}

		this.engine.init(forEncryption, privateKey);
	}

	byte[] processBytes(byte[] input, int offset, int length) {
		RsaCoreEngine currentEngine = this.engine;
		if (currentEngine != null) {
			BigInteger value = currentEngine.convertInput(input, offset, length);
			BigInteger result = this.engine.processBlock(value);
			return this.engine.convertOutput(result);
		} else {
			throw new IllegalStateException("RSA engine not initialised");
		}
	}
}
