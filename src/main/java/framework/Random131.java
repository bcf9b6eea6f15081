package framework;

import java.util.Random;

/**
 * Shared random source; once a seed is set, every draw after it repeats exactly.
 */
public class Random131 {
  private static long seed = 1234567L;

  private static boolean generatorReady = false;

  private static Random generator;

  private static boolean unseeded = true;

  /**
   * Returns a random integer y such that 0 <= y < bound.
   *
   * @param bound
   * @return an integer within the specified range.
   */
  public static int getRandomInteger(int bound) {

      // The generator is rebuilt lazily on the first draw after setSeed, so setting a seed costs
      // nothing until used.
      if (!generatorReady) {
          // Before any setSeed the generator is unseeded and differs each run.
          if (unseeded)
              generator = new Random();
          else
              generator = new Random(seed);
          generatorReady = true;
      }

      return generator.nextInt(bound);
  }

  static void setSeed(long val) {
      unseeded = false;
      generatorReady = false;
      seed = val;
  }
}
