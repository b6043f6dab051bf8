/*
 * A random byte generator built on a SHA-256 DigestRandomGenerator seeded from a caller array.
 * Before each nextBytes request, it churns the generator runCount times; each round draws
 * seedReuseCounter blocks of 128 bytes and feeds the last block back in as seed. Both counters
 * come from the nibbles of seed[0] or are given explicitly.
 */
package com.rennora.fenvedex.client;

import com.rennora.fenvedex.client.crypto.digests.SHA256Digest;

public final class RecursiveSecureRandom {
    private short seedReuseCounter;
    private short runCount;
    private DigestRandomGenerator randomGenerator;
    
    public RecursiveSecureRandom(byte[] seed) {
	
	// The low nibble of seed[0] becomes seedReuseCounter and the high nibble becomes runCount, so
	// seed[0]=0x3A gives runCount 3 and seedReuseCounter 10. The & 0x0F keeps a sign-extended
	// negative byte in 0..15, and an empty seed throws ArrayIndexOutOfBoundsException.
	this.seedReuseCounter = (short) (seed[0] & 0x0F);
	this.runCount = (short) (seed[0]>>4 & 0x0F);
	
	randomGenerator = new DigestRandomGenerator(new SHA256Digest());
	randomGenerator.addSeedMaterial(seed);
    }

    public RecursiveSecureRandom(byte[] seed, short runCount) {
    	
    	this.runCount = runCount;
    	this.seedReuseCounter = (short) (seed[0] & 0x0F);
    	
    	randomGenerator = new DigestRandomGenerator(new SHA256Digest());
    	randomGenerator.addSeedMaterial(seed);
        }

    public RecursiveSecureRandom(byte[] seed, short runCount, short seedReuseCounter) {
    	
    	this.runCount = runCount;
    	this.seedReuseCounter = seedReuseCounter;
    	
    	randomGenerator = new DigestRandomGenerator(new SHA256Digest());
    	randomGenerator.addSeedMaterial(seed);
        }
    
    /**
     * Each call costs runCount*seedReuseCounter draws of 128 bytes, at most 225 with
     * nibble-derived counters. Zero or negative runCount skips reseeding entirely.
     */
    public void nextBytes(byte[] bytes) {
	
	short i, j;
	
	byte[]  rand = new byte[128];
	
	// reseed the generator runCount times with its own output
	for (i=0; i<runCount; i++) {
	    for (j=0; j<seedReuseCounter; j++) {
	    	// Only the last draw of each round is kept in rand. If seedReuseCounter is 0, rand
	    	// stays all zero but is still added as seed.
	    	randomGenerator.nextBytes(rand);
	    }
	    randomGenerator.addSeedMaterial(rand);
	}
	randomGenerator.nextBytes(bytes);
    }
}
