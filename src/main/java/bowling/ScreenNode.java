/*
 * Singly linked node pairing an integer type with a BaseScreen, chained through next.
 */
package bowling;

final class ScreenNode {
   public int type;
   public BaseScreen screen;
   public ScreenNode next;

   public ScreenNode(int type, BaseScreen screen, ScreenNode next) {
      this.type = type;
      this.screen = screen;
      this.next = next;
   }
}
