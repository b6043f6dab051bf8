/*
 * The same reseeding scheme as RecursiveSecureRandom, but built as a SecureRandom subclass whose
 * own state is churned. The seed is passed to the superclass first, then the counters are set from
 * seed[0] or from the arguments.
 */
package com.rennora.fenvedex.client;

import com.rennora.fenvedex.client.jv.security.SecureRandom;

public final class RecursiveSecureRandomOld extends SecureRandom {
    private short seedReuseCounter;
    private short runCount;

    public RecursiveSecureRandomOld(byte[] seed) {
	super(seed);
	
	// The low nibble of seed[0] gives seedReuseCounter and the high nibble gives runCount, each in
	// 0..15.
	this.seedReuseCounter = (short) (seed[0] & 0x0F);
	this.runCount = (short) (seed[0]>>4 & 0x0F);
    }

    public RecursiveSecureRandomOld(byte[] seed, short runCount) {
    	super(seed);
    	
    	this.runCount = runCount;
    	this.seedReuseCounter = (short) (seed[0] & 0x0F);
        }

    public RecursiveSecureRandomOld(byte[] seed, short runCount, short seedReuseCounter) {
    	super(seed);
    	
    	this.runCount = runCount;
    	this.seedReuseCounter = seedReuseCounter;
        }

    
    @Override
    public void nextBytes(byte[] bytes) {
	
	short i, j;
	
	byte[]  rand = new byte[128];
	
	// reseed runCount times with the generator's own output
	for (i=0; i<runCount; i++) {
	    for (j=0; j<seedReuseCounter; j++) {
		// Calls super.nextBytes rather than nextBytes, because calling this override would recurse
		// back into the reseeding loop.
		super.nextBytes(rand);
	    }
	    // setSeed adds the last 128-byte draw to the generator state before the next round.
	    setSeed(rand);
	}
	super.nextBytes(bytes);
    }
}
