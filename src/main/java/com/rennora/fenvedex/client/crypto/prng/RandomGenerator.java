/*
 * Declares a random byte source that fills arrays and accepts extra seed, either as a long or as
 * bytes.
 */
package com.rennora.fenvedex.client.crypto.prng;

public interface RandomGenerator
{
  public void nextBytes(byte[] dest, int offset, int length);
  public void nextBytes(byte[] dest);
  public void addSeedMaterial(long seed);
  public void addSeedMaterial(byte[] seed);
}
