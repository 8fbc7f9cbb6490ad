/*
 * Private RSA key that keeps, besides the private exponent handed to the superclass, the primes p
 * and q and the values dp, dq and qInv that RsaCoreEngine uses to work modulo each prime
 * separately.
 */
package com.miberen.mapapp;

import java.math.BigInteger;

class RsaPrivateKey extends RsaKeyParameters {

	private BigInteger dp;

	private BigInteger dq;

	private BigInteger p;

	private BigInteger publicExponent;

	private BigInteger q;

	private BigInteger qInv;

	RsaPrivateKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger p,
				  BigInteger q, BigInteger dp, BigInteger dq, BigInteger qInv) {
		super(true, modulus, privateExponent);
		this.publicExponent = publicExponent;
		this.p = p;
		this.q = q;
		this.dp = dp;
		this.dq = dq;
		this.qInv = qInv;
	}

	BigInteger getDp() {
		return this.dp;
	}

	BigInteger getDq() {
		return this.dq;
	}

	BigInteger getP() {
		return this.p;
	}

	BigInteger getQ() {
		return this.q;
	}

	BigInteger getQInv() {
		return this.qInv;
	}
}
