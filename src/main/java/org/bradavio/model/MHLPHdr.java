/*
 * Same num_entries layout as MHLTHdr, under its own signature.
 */
package org.bradavio.model;

public class MHLPHdr extends MHLTHdr {

	public final static int SIGNATURE = asInt("mhlp");

	@Override
	public int getSignature() {
		return SIGNATURE;
	}

}
