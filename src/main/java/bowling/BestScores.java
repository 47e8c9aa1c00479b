package bowling;

/** Best scores of one difficulty, kept in the settings record. */
class BestScores {
   public int first = 0;
   public int second = 0;
   public int third = 0;
   public int fourth = 0;

   /** Keeps each score the larger of the two. */
   public final void raise(int first, int second, int third, int fourth) {
      if (first > this.first) {
         this.first = first;
      }
      if (second > this.second) {
         this.second = second;
      }
      if (third > this.third) {
         this.third = third;
      }
      if (fourth > this.fourth) {
         this.fourth = fourth;
      }
   }
}
