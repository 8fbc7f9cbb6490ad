/*
 * Holds the modulus and exponent shared by RSA keys, passing the private flag up to KeyParameters.
 */
package com.miberen.mapapp;

import java.math.BigInteger;

abstract class RsaKeyParameters extends KeyParameters {

	private BigInteger exponent;

	private BigInteger modulus;

	RsaKeyParameters(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
		super(isPrivate);
		this.modulus = modulus;
		this.exponent = exponent;
	}

	BigInteger getExponent() {
		return this.exponent;
	}

	BigInteger getModulus() {
		return this.modulus;
	}
}
