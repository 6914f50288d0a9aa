/*
 * Prints a label with the milliseconds since construction; each timePassed call measures from
 * construction, not from the previous call.
 */
package pt.android.fcporto.utils;

public class Profiling {

  private long initialTime;

  public Profiling() {
    initialTime = System.currentTimeMillis();
  }

  public void timePassed(String message) {
    long time = System.currentTimeMillis() - initialTime;
    System.out.println("Profiling: " + message + " -- " + time + "ms");
  }
}
