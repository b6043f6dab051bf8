package com.rennora.fenvedex.client.crypto.prng;

/**
 * Generates a seed for initializing a {@code RandomGenerator} by starting 
 * a thread that increments a counter in a tight loop, while the calling thread
 * extracts bits from the changing value of the counter
 */
public class ThreadedSeedGenerator
{
  public byte[] generateSeed(int seedSize, boolean useLSB)
  {
    SeedGenerator gen = new SeedGenerator();
    return gen.generateSeed(seedSize, useLSB);
  }

  private class SeedGenerator implements Runnable
  {
    private volatile int counter = 0;
    private volatile boolean stop = false;

    @Override
    public void run()
    {
      while (!stop)
        counter++;
    }

    public byte[] generateSeed(int seedSize, boolean useLSB)
    {
      Thread t = new Thread(this);
      byte[] toRet = new byte[seedSize];
      // Reset the counter. Sampling starts from 0, so the first sample waits until the worker has
      // moved it.
      int current = counter = 0;
      stop = false;
      t.start();
      // Without useLSB, each output byte is built from 8 samples of one bit each. For example, a
      // seedSize of 4 takes 32 samples.
      if (!useLSB)
        seedSize *= 8;
      for (int w = 0; w < seedSize; w++)
      {
        // Wait for the worker to advance the counter so that no two samples read the same value.
        while (counter == current)
        {
          try
          {
            Thread.sleep(1);
          }
          catch (InterruptedException ex)
          {
            // Eat exception
          }
        }
        current = counter;
        if (useLSB)
        {
          toRet[w] = (byte)(current & 0xFF);
        }
        else
        {
          toRet[w/8] <<= 1;
          toRet[w/8] |= (current & 0x1);
        }
      }
      // The flag is volatile, so the worker loop sees it and the thread ends.
      stop = true;
      return toRet;
    }
  }
}
