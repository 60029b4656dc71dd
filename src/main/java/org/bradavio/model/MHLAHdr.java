/*
 * Keeps the MHLPHdr list header layout and changes only the signature.
 */
package org.bradavio.model;

public class MHLAHdr extends MHLPHdr {

	public final static int SIGNATURE = asInt("mhla");

	@Override
	public int getSignature() {
		return SIGNATURE;
	}
}
