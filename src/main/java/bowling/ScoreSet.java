/*
 * Groups three mutable integer scores, each starting at -3 until assigned.
 */
package bowling;

final class ScoreSet {
   public int firstScore = -3;
   public int secondScore = -3;
   public int thirdScore = -3;
}
