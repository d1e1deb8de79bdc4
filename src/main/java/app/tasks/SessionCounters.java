/*
 * Holds six public long counters, each starting at zero.
 */
package app.tasks;

public final class SessionCounters {
  public long countA;
  public long countB;
  public long countC;
  public long countD;
  public long countE;
  public long countF;
}
